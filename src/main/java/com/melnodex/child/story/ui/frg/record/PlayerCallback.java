/*
 * Adapts the scoring player's callbacks for the save screen. Only the record-length query does any
 * work; every other hook is left empty or returns a neutral value.
 */
package com.melnodex.child.story.ui.frg.record;

import com.gallavia.ksing.player.PlayerListener;

/**
 * The save screen's answers to the scoring player: the length of the recorded voice; the other
 * events need nothing here.
 */
class PlayerCallback extends PlayerListener {
    final RecordMakeFragment owner;

    PlayerCallback(RecordMakeFragment owner) {
        this.owner = owner;
    }

    @Override
    protected void onStartStudio(int type) {
    }

    @Override
    protected int onInitStudio() {
        // Reports 0 for studio initialisation and does no setup of its own.
        return 0;
    }

    @Override
    protected void onDeviceStart(int channels, int sampleRate) {
    }

    @Override
    protected void onPreview(int score, int smile, long sentenceScore, long totalScore, long lineIndex) {
    }

    @Override
    protected void onPreviewNative(int state, int blank, int smile, long sentenceScore, long totalScore) {
    }

    @Override
    protected void onNaviConfig(int args) {
    }

    @Override
    protected void onFree() {
    }

    @Override
    protected void appendScore(int score) {
    }

    @Override
    protected void onInitProcessor() {
    }

    @Override
    protected long getMimusicFileRosLen() {
        // Reads the owner's songStudio on each call and gives 0 while it is null, so the player
        // can ask before the studio exists or after it is released.
        return owner.songStudio == null ? 0 : owner.songStudio.getRecordRosLength();
    }

    @Override
    protected void setStatus(int state) {
    }

    @Override
    public void onWarning(int warningType) {
    }
}
