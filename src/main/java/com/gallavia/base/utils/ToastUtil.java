package com.gallavia.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows toasts from any thread, on the main thread.
 */
public class ToastUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg, boolean isLong) {
        handler.post(new ToastUtil$1(context, msg, isLong));
    }

    public static void show(Context context, String msg) {
        handler.post(new ToastUtil$2(context, msg));
    }

    public static void showWithImage(Context context, String msg, int imageResource) {
        handler.post(new ToastUtil$3(context, msg, imageResource));
    }
}
