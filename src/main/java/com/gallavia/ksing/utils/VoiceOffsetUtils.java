package com.gallavia.ksing.utils;

import android.content.Context;

/**
 * The voice offset found by calibration: whether a new calibration is waiting to be applied, and
 * the offset in ms (positive moves the voice earlier).
 */
public class VoiceOffsetUtils {
    private static final String KEY_ENABLED = "voice_offset_enabled";
    private static final String KEY_OFFSET = "voice_offset";

    public static boolean isEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_ENABLED, false);
    }

    /**
     * The flag comes before the context here, unlike the other setters.
     */
    public static void setEnabled(boolean enabled, Context context) {
        PreferenceUtils.putBoolean(context, KEY_ENABLED, enabled);
    }

    public static long getOffset(Context context) {
        // Stored as an int and widened to long; 0 ms when never stored.
        return PreferenceUtils.getInt(context, KEY_OFFSET, 0);
    }
}
