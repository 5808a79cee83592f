package com.gallavia.ksing.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Toasts shown from any thread: centred, at the top with a coloured background for seven
 * seconds, with a custom view at the top right, or replacing the previous message of its kind.
 */
public class Toaster {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId, int duration) {
        handler.post(new Toaster$1(context, resId, duration));
    }

    public static void showTop(Activity activity, int resId, int duration) {
        handler.post(new Toaster$2(activity, resId, duration));
    }

    public static void showView(Context context, int duration, View layout) {
        handler.post(new Toaster$3(context, duration, layout));
    }

    public static void showMessage(Context context, String message, int duration) {
        handler.post(new Toaster$4(context, message, duration));
    }

    public static void showOtherMessage(Context context, String message, int duration) {
        handler.post(new Toaster$5(context, message, duration));
    }
}
