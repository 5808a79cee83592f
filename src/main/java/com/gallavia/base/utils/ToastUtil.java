/*
 * Each public method wraps its arguments in a small Runnable and posts it to a main-thread
 * handler, so code on any thread can ask for a toast. The Runnable then calls ToastHelper. The
 * three Runnables differ in how they treat null input.
 */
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
        // Returns at once; the toast appears when the main looper reaches this runnable, after
        // anything posted before it.
        handler.post(new ShowText(context, msg, isLong));
    }

    public static void show(Context context, String msg) {
        handler.post(new ShowShortText(context, msg));
    }

    public static void showWithImage(Context context, String msg, int imageResource) {
        handler.post(new ShowWithImage(context, msg, imageResource));
    }

    private static final class ShowText
            implements Runnable {
        final Context context;
        final boolean isLong;
        final String msg;

        ShowText(Context context, String msg, boolean isLong) {
            this.context = context;
            this.msg = msg;
            this.isLong = isLong;
        }

        @Override
        public void run() {
            // A null context or message shows nothing.
            if (this.context != null && this.msg != null) {
                ToastHelper.show(this.context, this.msg, this.isLong);
            }
        }
    }

    private static final class ShowShortText
            implements Runnable {
        final Context context;
        final String msg;

        ShowShortText(Context context, String msg) {
            this.context = context;
            this.msg = msg;
        }

        @Override
        public void run() {
            // String concatenation turns a null message into the text "null" instead of skipping
            // it, and this toast is always short.
            ToastHelper.show(this.context, "" + this.msg, false);
        }
    }

    private static final class ShowWithImage
            implements Runnable {
        final Context context;
        final int imageResource;
        final String msg;

        ShowWithImage(Context context, String msg, int imageResource) {
            this.context = context;
            this.msg = msg;
            this.imageResource = imageResource;
        }

        @Override
        public void run() {
            // Passes the context and message on unchecked and always uses the short duration.
            ToastHelper.showWithImage(this.context, this.msg, this.imageResource, false);
        }
    }
}
