package com.melnodex.base.utils;

import android.content.Context;
import android.util.Log;

import lib.core.app.util.StorageUtil;

/**
 * Usage statistics, written to the log, and the free space figure the statistics report.
 */
public final class StatisticsUtil {

    private static final String TAG = "Statistics";

    private StatisticsUtil() {
    }

    public static void onEvent(String event, String label) {
        // Logged at info level as event:label; a null label prints as "null".
        Log.i(TAG, event + ":" + label);
    }

    public static void record(Context context, int type) {
        // Only the type goes into the log.
        Log.i(TAG, "record:" + type);
    }

    /** Free space on the external storage in MB. */
    public static long getFreeSpace() {
        return StorageUtil.getFreeSpace();
    }
}
