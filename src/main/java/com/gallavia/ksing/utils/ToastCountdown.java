package com.gallavia.ksing.utils;

import android.os.CountDownTimer;
import android.widget.Toast;

/**
 * Keeps a toast on screen for the whole countdown by showing it again each tick.
 */
class ToastCountdown extends CountDownTimer {
    final Runnable owner;
    final Toast toast;

    ToastCountdown(Runnable owner, long millisInFuture, long interval, Toast toast) {
        super(millisInFuture, interval);
        this.owner = owner;
        this.toast = toast;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shown again every interval so it doesn't time out before the countdown ends.
        toast.show();
    }

    @Override
    public void onFinish() {
        // Removed when time is up, whatever duration the toast was made with.
        toast.cancel();
    }
}
