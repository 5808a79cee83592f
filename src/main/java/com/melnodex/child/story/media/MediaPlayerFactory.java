package com.melnodex.child.story.media;

import android.content.Context;

import com.pili.pldroid.player.PLMediaPlayer;

/**
 * One video player shared by the short-video list and its full-screen view, so full screen goes on
 * with the same playback; release frees it and the next obtain makes a new one.
 */
public class MediaPlayerFactory {
    private static PLMediaPlayer player;

    public static PLMediaPlayer obtain(Context context) {
        if (player == null) {
            // The application context keeps the shared player from holding on to an activity.
            player = new PLMediaPlayer(context.getApplicationContext());
        }
        return player;
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
