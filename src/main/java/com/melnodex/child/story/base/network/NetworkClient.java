package com.melnodex.child.story.base.network;

import com.melnodex.child.story.data.parser.JsonObjectParser;

import org.json.JSONObject;

/**
 * Makes the JSON requests of the tablet screens. Each call gives a new request, so one screen can
 * cancel its own without touching another's.
 */
public class NetworkClient {

    public static DuoHttpRequest<JSONObject, JsonObjectParser> getRequest() {
        return new DuoHttpRequest<>(JsonObjectParser.getInstance());
    }
}
