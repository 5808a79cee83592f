/*
 * Builds CacheableRequest instances, each paired with the parser for one result type: JSON
 * objects, parsed result entities, JSON arrays or plain strings. Every method returns a new
 * request, so each request gets its own params and callback state.
 */
package com.melnodex.child.story.api;

import org.json.JSONArray;
import org.json.JSONObject;

import com.melnodex.child.story.data.parser.JsonArrayParser;
import com.melnodex.child.story.data.parser.JsonObjectParser;
import com.melnodex.child.story.data.parser.JsonResultParser;
import com.melnodex.child.story.data.parser.StringParser;

/**
 * 简化生成请求相关结果的类.
 */
public class RequestFactory {

    /**
     * 生成请求JSONObject请求.
     *
     * @return 对应的请求.
     */
    public static CacheableRequest<JSONObject, JsonObjectParser> newJsonObjectRequest() {
        return new CacheableRequest<>(JsonObjectParser.getInstance());
    }

    /**
     * 生成Entity请求.
     *
     * @return 对应的请求.
     */
    public static CacheableRequest<JSONObject, JsonResultParser> newJsonEntityRequest() {
        // The result type is still JSONObject; only the parser differs from newJsonObjectRequest.
        return new CacheableRequest<>(JsonResultParser.getInstance());
    }

    /**
     * 生成JSONArray请求.
     *
     * @return 对应的请求.
     */
    public static CacheableRequest<JSONArray, JsonArrayParser> newJsonArrayRequest() {
        return new CacheableRequest<>(JsonArrayParser.getInstance());
    }

    /**
     * 生成String请求.
     *
     * @return 对应的请求.
     */
    public static CacheableRequest<String, StringParser> newStringRequest() {
        return new CacheableRequest<>(StringParser.getInstance());
    }
}
