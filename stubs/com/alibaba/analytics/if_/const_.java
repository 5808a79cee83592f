// Stand-in for the UT analytics SDK's logger (com.alibaba.analytics.if_.const_): logs an error.
package com.alibaba.analytics.if_;

import android.util.Log;

public class const_ {

    public static void if__8(String message, Throwable e) {
        Log.e("Analytics", message, e);
    }
}
