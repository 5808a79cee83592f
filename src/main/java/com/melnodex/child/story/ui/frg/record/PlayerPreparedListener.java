/*
 * Stores the accompaniment player's length on the recording fragment once the player is prepared.
 */
package com.melnodex.child.story.ui.frg.record;

import android.media.MediaPlayer;

/**
 * Takes the accompaniment's length from the prepared player.
 */
class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final RecordVideoFragment owner;

    PlayerPreparedListener(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // MediaPlayer.getDuration gives milliseconds, or -1 when no duration is available.
        owner.songDuration = player.getDuration();
    }
}
