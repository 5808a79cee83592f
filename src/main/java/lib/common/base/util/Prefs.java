/*
 * Prefs keeps typed values in the default SharedPreferences of AppContext's context. Each call
 * fetches that preferences object again, so no reference is held between calls.
 */
package lib.common.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnodex.base.AppContext;

/**
 * Key-value settings in the application's default shared preferences. Writes are applied
 * asynchronously; reads see them at once.
 */
public final class Prefs {

    private Prefs() {
    }

    private static SharedPreferences sp() {
        // AppContext.getContext() must already return a context before any Prefs call; the
        // platform caches the object behind this lookup.
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    /** The stored string, or "" when none is stored. */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply() writes to memory at once and to disk in the background, so a failed disk write
        // is not reported to the caller.
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void saveInt(String key, int value) {
        // Alias of putInt with the same effect.
        putInt(key, value);
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * A later get with a default then returns that default.
     */
    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
