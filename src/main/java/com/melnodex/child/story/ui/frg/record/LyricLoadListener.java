/*
 * Takes the downloaded lyric text and, while the recording fragment is alive, stores it on the
 * fragment and the song, loads it into the lyric manager and binds it to the player. An empty
 * lyric or a destroyed fragment only clears hasLyric.
 */
package com.melnodex.child.story.ui.frg.record;

import android.text.TextUtils;

import com.gallavia.base.manager.LyricDownloadManager;
import com.gallavia.ksing.lyric.LyricManager;

/**
 * Shows the downloaded lyric on the recording screen; an empty one leaves the screen without.
 */
class LyricLoadListener implements LyricDownloadManager.Listener {
    final RecordVideoFragment owner;

    LyricLoadListener(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String lyric) {
        if (owner.isDestroyed || TextUtils.isEmpty(lyric)) {
            owner.hasLyric = false;
            return;
        }
        owner.lyricContent = lyric;
        owner.song.lyricContent = lyric;
        LyricManager.getInstance().loadLyric(lyric, null);
        owner.hasLyric = true;
        owner.bindLyricToPlayer();
    }
}
