/*
 * Static pass-throughs to Prefs, so whatever is written here is read by PreferenceUtils and Prefs
 * alike. There is no putString, and getString takes no default.
 */
package com.melnodex.base.utils;

import lib.common.base.util.Prefs;

/**
 * The same settings store as {@link Prefs}.
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    public static String getString(String key) {
        return Prefs.getString(key);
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
