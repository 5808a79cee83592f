/*
 * Holds the process-wide playback speed in a static field. Below Android M, getPlayMode always
 * returns NORMAL, while the stored value stays as it was set.
 */
package com.melnodex.child.story.ui.util;

import android.os.Build;

import com.melnodex.child.story.media.PlaybackSpeed;

public class PlaybackSettings {
    private static PlaybackSpeed playMode = PlaybackSpeed.NORMAL;

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static PlaybackSpeed getPlayMode() {
        if (!isMarshmallowOrLater()) {
            return PlaybackSpeed.NORMAL;
        }
        return playMode;
    }

    public static void resetPlayMode() {
        playMode = PlaybackSpeed.NORMAL;
    }

    public static void setPlayMode(PlaybackSpeed mode) {
        playMode = mode;
    }
}
