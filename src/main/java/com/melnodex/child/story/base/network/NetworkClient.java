package com.melnodex.child.story.base.network;

import com.melnodex.child.story.data.parser.JsonArrayParser;
import com.melnodex.child.story.data.parser.JsonObjectParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the JSON requests of the tablet screens. Each call gives a new request, so one screen can
 * cancel its own without touching another's.
 */
public class NetworkClient {

    public static DuoHttpRequest<JSONObject, JsonObjectParser> getRequest() {
        // The parser is a shared singleton; only the request object is new for each call.
        return new DuoHttpRequest<>(JsonObjectParser.getInstance());
    }

    /**
     * The module lists, which the server sends as a JSON array.
     */
    public static DuoHttpRequest<JSONArray, JsonArrayParser> getModuleRequest() {
        return new DuoHttpRequest<>(JsonArrayParser.getInstance());
    }
}
