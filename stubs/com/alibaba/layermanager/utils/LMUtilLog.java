// Stand-in for the layer manager library's log helper (com.alibaba.layermanager.utils).
package com.alibaba.layermanager.utils;

import android.util.Log;

public class LMUtilLog {

    public static void debugLog(Class<?> cls, String message) {
        Log.d(cls.getSimpleName(), message);
    }
}
