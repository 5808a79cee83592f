/*
 * Static forwards to JsonUtil; each opt method calls the same getter as its get counterpart, so
 * each pair behaves alike for missing keys.
 */
package com.melnodex.core.utils;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

/**
 * Reads fields of an org.json object, as {@link JsonUtil} does.
 */
public final class JsonUtils {

    /**
     * Never instantiated.
     */
    private JsonUtils() {
    }

    public static int getInt(JSONObject json, String key, int def) {
        return JsonUtil.getInt(json, key, def);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return JsonUtil.getInt(json, key, def);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return JsonUtil.getBoolean(json, key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        return JsonUtil.getString(json, key, def);
    }

    public static String optString(JSONObject json, String key, String def) {
        return JsonUtil.getString(json, key, def);
    }

    /**
     * Unlike the other readers this takes no default, so the result for a missing key is whatever
     * JsonUtil returns.
     */
    public static JSONObject getObject(JSONObject json, String key) {
        return JsonUtil.getJSONObject(json, key);
    }
}
