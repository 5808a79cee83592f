// Stand-in for the Youku player's logger (com.youku.common.log.Logger).
package com.youku.common.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "YoukuPlayer";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
