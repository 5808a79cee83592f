// Stand-in for the UT analytics SDK's custom hit builder (com.ut.mini.internal): a page, an event
// id, three args and extra properties, built into one map.
package com.ut.mini.internal;

import java.util.HashMap;
import java.util.Map;

public class UTOriginalCustomHitBuilder {

    private final Map<String, String> hit = new HashMap<String, String>();

    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
            Map<String, String> properties) {
        if (properties != null) {
            hit.putAll(properties);
        }
        hit.put("PAGE", page);
        hit.put("EVENTID", String.valueOf(eventId));
        hit.put("ARG1", arg1);
        hit.put("ARG2", arg2);
        hit.put("ARG3", arg3);
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(hit);
    }
}
