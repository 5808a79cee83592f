/*
 * Contract for converting one value of type T to and from a JSONObject.
 */
package com.melnodex.child.story.data.parser2;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonCodec<T> {
    T parse(JSONObject json_obj) throws JSONException;
    JSONObject serialize(T obj);
}
