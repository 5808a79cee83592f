// Stand-in for the Munion ad SDK's logger (com.taobao.munion.base.Log).
package com.taobao.munion.base;

public class Log {

    private static final String TAG = "Munion";

    public static void wtf(String message) {
        android.util.Log.wtf(TAG, message);
    }

    /** A message, or a format with its args. */
    public static void i(String message, Object... args) {
        android.util.Log.i(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void e(Throwable e, String message) {
        android.util.Log.e(TAG, message, e);
    }
}
