package com.gallavia.ksing.utils;

import android.app.Activity;
import android.widget.Toast;

import com.gallavia.ksing.R;

final class Toaster$2 implements Runnable {
    final Activity activity;
    final int resId;
    final int duration;

    Toaster$2(Activity activity, int resId, int duration) {
        this.activity = activity;
        this.resId = resId;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(this.activity, this.resId, this.duration);
        // Gravity 49 is TOP | CENTER_HORIZONTAL, 50 dp below the top edge.
        toast.setGravity(49, 0, DpUtil.dpToPx(50));
        // Replaces the default toast background with a color resource.
        toast.getView().setBackgroundResource(R.color.photo_selected);
        toast.show();
        (new ToastCountdown(this, 7000L, 1000L, toast)).start();
    }
}
