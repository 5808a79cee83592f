/*
 * Static wrappers over android.util.Log. Several names are aliases of one level: d and debug, i,
 * info and log, v and verbose, e, error and logException. Every message goes through
 * String.valueOf, so a null message is logged as "null" instead of failing.
 */
package com.melnodex.base.log;

import android.util.Log;

/**
 * Log output through android.util.Log under the caller's tag.
 */
public final class AppLog {

    /**
     * Used by the calls that take no tag: log(String), error(Throwable), logError and trace.
     */
    private static final String DEFAULT_TAG = "AppLog";

    private AppLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        // The throwable's toString is the message, and Log adds its stack trace after it.
        Log.e(tag, String.valueOf(e), e);
    }

    public static void error(Throwable e) {
        Log.e(DEFAULT_TAG, String.valueOf(e), e);
    }

    /** Logs msg as an error when failed is true. */
    public static void logError(boolean failed, String msg) {
        // Nothing is logged when failed is false, so callers can pass a condition straight in.
        if (failed) {
            Log.e(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    /** Logs the calling method's name. */
    public static void trace() {
        // On Android, index 3 skips the VM's frame, Thread.getStackTrace and trace itself, so it
        // is the caller; the whole element (class, method, file and line) is logged, and a shorter
        // stack logs just "trace".
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        Log.v(DEFAULT_TAG, st.length > 3 ? st[3].toString() : "trace");
    }
}
