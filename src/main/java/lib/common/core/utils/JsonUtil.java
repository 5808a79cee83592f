/*
 * JsonUtil reads org.json fields through a single presence check, has, which runs before each opt*
 * call. The many public names are aliases that route to getInt, getLong, getDouble, getBoolean,
 * getString, getJSONObject or getJSONArray.
 */
package lib.common.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads fields of an org.json object. A missing key, a null object or a value of another type
 * gives the default (or null for objects and arrays, "" for strings without a default).
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    private static boolean has(JSONObject json, String key) {
        // JSON null counts as absent, so {"a": null} gives the default rather than the text "null"
        // or 0.
        return json != null && key != null && json.has(key) && !json.isNull(key);
    }

    public static int getInt(JSONObject json, String key, int def) {
        // optInt coerces, so "12" gives 12, 3.9 gives 3, and "abc" falls back to def.
        return has(json, key) ? json.optInt(key, def) : def;
    }

    public static int optInt(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static long getLong(JSONObject json, String key, long def) {
        return has(json, key) ? json.optLong(key, def) : def;
    }

    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    public static double getDouble(JSONObject json, String key, double def) {
        return has(json, key) ? json.optDouble(key, def) : def;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (!has(json, key)) {
            return def;
        }
        Object v = json.opt(key);
        // Numeric flags count as booleans: 1 or 2 give true, 0 gives false, and 0.5 gives false
        // because intValue truncates it to 0.
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        // This accepts a Boolean or the strings "true"/"false" in any case; anything else, such as
        // "yes", gives def.
        return json.optBoolean(key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        // optString stringifies other types, so 5 becomes "5" and an object becomes its JSON text.
        return has(json, key) ? json.optString(key, def) : def;
    }

    /** Declares JSONException as its callers expect of a getString; a missing key gives "". */
    public static String getString(JSONObject json, String key) throws JSONException {
        return getString(json, key, "");
    }

    public static String getStringOrDefault(JSONObject json, String key, String def) {
        return getString(json, key, def);
    }

    public static String getStringValue(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String def) {
        return getString(json, key, def);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        // A key that holds a non-object value, such as a string, passes has but yields null here.
        return has(json, key) ? json.optJSONObject(key) : null;
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return has(json, key) ? json.optJSONArray(key) : null;
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }
}
