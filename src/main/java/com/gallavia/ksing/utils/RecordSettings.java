package com.gallavia.ksing.utils;

import android.content.Context;

/**
 * The recording panel's settings: voice volume, music volume and effect index, kept in the
 * preferences (or for this session only), and the voice delay of each kind of recording.
 */
public class RecordSettings {
    private static final int DEFAULT_VOICE = 70;
    private static final int DEFAULT_MUSIC = 70;

    /**
     * Lives for this process only. While set, it hides the saved values.
     */
    private static Integer[] sessionSettings;

    /**
     * Voice volume, music volume and effect index: this session's if set, else the saved ones.
     */
    public static Integer[] getVolumeSettings(Context context) {
        if (sessionSettings != null) {
            // The array itself is returned, so changing it changes the session settings.
            return sessionSettings;
        }
        return new Integer[]{
                PreferenceUtils.getInt(context, "record_voice_volume", DEFAULT_VOICE),
                PreferenceUtils.getInt(context, "record_music_volume", DEFAULT_MUSIC),
                PreferenceUtils.getInt(context, "record_effect", 0)};
    }

    public static void saveSessionSettings(Context context, int voice, int music, int effect) {
        // Nothing is written to the preferences.
        sessionSettings = new Integer[]{voice, music, effect};
    }

    public static void saveSettings(Context context, int voice, int music, int effect) {
        // Cleared first, so later reads return the values saved here.
        sessionSettings = null;
        PreferenceUtils.putInt(context, "record_voice_volume", voice);
        PreferenceUtils.putInt(context, "record_music_volume", music);
        PreferenceUtils.putInt(context, "record_effect", effect);
    }

    public static long getSongStudioDelay(Context context) {
        // Stored as an int and widened to long; 0 when never set.
        return PreferenceUtils.getInt(context, "record_delay_songstudio", 0);
    }

    public static long getLocalVideoDelay(Context context) {
        return PreferenceUtils.getInt(context, "record_delay_localvideo", 0);
    }

    public static long getDefaultDelay(Context context) {
        return PreferenceUtils.getInt(context, "record_delay_default", 0);
    }
}
