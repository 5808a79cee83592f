package com.gallavia.ksing.utils;

import android.content.Context;
import android.widget.Toast;

final class Toaster$4 implements Runnable {
    final Context context;
    final String message;
    final int duration;

    Toaster$4(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Cancels the previous message so a new one replaces it instead of queuing behind it.
        if (ToastHolder.toast1 != null) {
            ToastHolder.toast1.cancel();
        }

        // The toast1 slot is separate from toast2, so the two kinds never cancel each other.
        ToastHolder.toast1 = Toast.makeText(this.context, this.message, this.duration);
        ToastHolder.toast1.setGravity(17, 0, 0);
        ToastHolder.toast1.show();
    }
}
