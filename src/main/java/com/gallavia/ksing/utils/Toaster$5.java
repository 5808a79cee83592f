package com.gallavia.ksing.utils;

import android.content.Context;
import android.widget.Toast;

final class Toaster$5 implements Runnable {
    final Context context;
    final String message;
    final int duration;

    Toaster$5(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Cancels the previous message so a new one replaces it instead of queuing behind it.
        if (ToastHolder.toast2 != null) {
            ToastHolder.toast2.cancel();
        }

        // Uses slot toast2, independent of toast1.
        ToastHolder.toast2 = Toast.makeText(this.context, this.message, this.duration);
        ToastHolder.toast2.setGravity(17, 0, 0);
        ToastHolder.toast2.show();
    }
}
