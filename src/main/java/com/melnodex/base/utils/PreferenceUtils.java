/*
 * Static pass-throughs to Prefs, sharing its store with PrefUtils. Every getter takes the default
 * to use for a missing key, and unlike PrefUtils this class can also write strings.
 */
package com.melnodex.base.utils;

import lib.common.base.util.Prefs;

/**
 * The same settings store as {@link Prefs}.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static String getString(String key, String def) {
        return Prefs.getString(key, def);
    }

    public static void putString(String key, String value) {
        Prefs.putString(key, value);
    }

    public static int getInt(String key, int def) {
        return Prefs.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        Prefs.putInt(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return Prefs.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        Prefs.putBoolean(key, value);
    }
}
