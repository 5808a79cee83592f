package com.gallavia.ksing.utils;

import android.content.Context;
import android.widget.Toast;

final class Toaster$1 implements Runnable {
    final Context context;
    final int resId;
    final int duration;

    Toaster$1(Context context, int resId, int duration) {
        this.context = context;
        this.resId = resId;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Gravity 17 is Gravity.CENTER, so the toast shows centered with no offset.
        Toast toast = Toast.makeText(this.context, this.resId, this.duration);
        toast.setGravity(17, 0, 0);
        toast.show();
    }
}
