// Stand-in for the Youku player service's error cache (com.youku.playerservice.util.ErrorCodeCache):
// the last detail seen for each error code.
package com.youku.playerservice.util;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeCache {

    private static final ErrorCodeCache instance = new ErrorCodeCache();

    private final Map<Integer, String> details = new HashMap<Integer, String>();

    public static ErrorCodeCache getInstance() {
        return instance;
    }

    public synchronized void put(int code, String detail) {
        details.put(code, detail);
    }
}
