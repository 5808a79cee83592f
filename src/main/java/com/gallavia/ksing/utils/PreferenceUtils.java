/*
 * Reads and writes karaoke settings in one private SharedPreferences file named after the package.
 * Every call reopens that file through prefs.
 */
package com.gallavia.ksing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The karaoke settings (echo, camera, last media type, ...) in the app's default preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        // Package name plus "_preferences" is the file the framework's default shared preferences
        // use, so these values are shared with that default store.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Returns null when the key was never stored.
        return prefs(context).getString(key, null);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk asynchronously, but the new value is visible to the getters at
        // once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Both save overloads only delegate to the put methods.
     */
    public static void save(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void save(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }
}
