// Stand-in for the Umeng push SDK's message: reads the "extra" key/value pairs of a push body.
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra;

    public UMessage(JSONObject body) {
        JSONObject json = body.optJSONObject("extra");
        if (json != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, json.optString(key));
            }
        }
    }
}
