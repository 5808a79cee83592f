package com.melnodex.child.story.util;

import android.media.MediaPlayer;

import com.melnodex.child.story.App;

/**
 * Plays a short raw sound once; the player releases itself when done.
 */
public class SoundPlayer {

    public static void playSound(int rawId) {
        MediaPlayer player = MediaPlayer.create(App.getContext(), rawId);
        // create gives null when the resource cannot be prepared; then nothing plays.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is freed only on completion, so a sound that never completes keeps
                // it.
                mp.release();
            }
        });
        player.start();
    }
}
