// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.utils;

public final class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
