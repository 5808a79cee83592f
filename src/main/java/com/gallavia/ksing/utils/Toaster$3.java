package com.gallavia.ksing.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

final class Toaster$3 implements Runnable {
    final Context context;
    final int duration;
    final View layout;

    Toaster$3(Context context, int duration, View layout) {
        this.context = context;
        this.duration = duration;
        this.layout = layout;
    }

    @Override
    public void run() {
        Toast toast = new Toast(this.context);
        // Gravity 53 is TOP | RIGHT, offset 12 px from the right and 40 px from the top.
        toast.setGravity(53, 12, 40);
        toast.setDuration(this.duration);
        toast.setView(this.layout);
        toast.show();
    }
}
