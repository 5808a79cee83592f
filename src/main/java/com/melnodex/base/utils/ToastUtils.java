package com.melnodex.base.utils;

import android.widget.Toast;

/**
 * Toasts on the application context, posted to the main thread.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(String tip) {
        ToastUtil.post(tip, Toast.LENGTH_SHORT);
    }

    /**
     * Same short toast as show, with no warning style.
     */
    public static void showWarning(String tip) {
        ToastUtil.post(tip, Toast.LENGTH_SHORT);
    }

    public static void showLong(String tip) {
        ToastUtil.post(tip, Toast.LENGTH_LONG);
    }
}
