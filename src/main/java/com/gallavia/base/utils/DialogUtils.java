/*
 * Keeps one ProgressDialog in a static field, and a main-thread handler holds all of its pending
 * work. showLoading replaces any dialog already shown and schedules MakeCancellable.
 * dismissLoading cancels that schedule and posts DismissDialog. Both runnables act on whatever
 * dialog the field holds when they run.
 */
package com.gallavia.base.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One waiting dialog at a time: it can't be dismissed at first, and becomes cancellable after
 * the given time.
 */
public class DialogUtils {
    static ProgressDialog dialog;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showLoading(Context context, String message, long cancellableAfterMs) {
        ProgressDialog previous = dialog;
        dialog = null;
        // Drops the previous dialog's pending MakeCancellable, so it cannot make the new dialog
        // cancellable early.
        handler.removeCallbacksAndMessages(null);
        if (previous != null) {
            previous.dismiss();
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new MakeCancellable(), cancellableAfterMs);
    }

    public static void dismissLoading() {
        if (dialog != null) {
            handler.removeCallbacksAndMessages(null);
            handler.post(new DismissDialog());
        }
    }

    private static final class MakeCancellable
            implements Runnable {
        @Override
        public void run() {
            DialogUtils.dialog.setCancelable(true);
        }
    }

    private static final class DismissDialog
            implements Runnable {
        @Override
        public void run() {
            DialogUtils.dialog.dismiss();
        }
    }
}
