package com.gallavia.ksing.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts on the karaoke screens; a null context shows nothing.
 */
public class ToastUtils {
    public static void show(Context context, String text) {
        if (context != null) {
            // Toast.makeText needs a thread with a Looper. Toaster posts to the main thread for
            // callers on other threads.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
