package com.gallavia.base.utils;

import android.util.Log;

/**
 * Logs errors that the karaoke code catches and goes on from.
 */
public class ErrorLogger {
    public static void log(Throwable e) {
        // Logs at error level with the full stack trace; nothing is rethrown.
        Log.e("ErrorLogger", Log.getStackTraceString(e));
    }
}
