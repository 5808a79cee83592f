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
        handler.removeCallbacksAndMessages(null);
        if (previous != null) {
            previous.dismiss();
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new DialogUtils$1(), cancellableAfterMs);
    }

    public static void dismissLoading() {
        if (dialog != null) {
            handler.removeCallbacksAndMessages(null);
            handler.post(new DialogUtils$2());
        }
    }
}
