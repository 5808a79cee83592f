package com.melnodex.base.utils;

import android.widget.Toast;

/**
 * Toasts on the application context, posted to the main thread.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(String tip) {
        // Same as ToastUtil.show.
        ToastUtil.post(tip, Toast.LENGTH_SHORT);
    }
}
