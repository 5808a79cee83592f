package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener on the main thread every period until stopped.
 */
public class KwTimer {

    /** Told of each period. */
    public interface TickListener {

        void onTimerTick();
    }

    /**
     * Each timer has its own handler, so clearing all its messages in stop touches nothing else.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final TickListener callback;

    public KwTimer(TickListener callback) {
        this.callback = callback;
    }

    /** Restarts the timer; the first call comes one period from now. */
    public void start(int period) {
        // Clears any pending run first, so repeated starts never leave two queued. period is in
        // milliseconds.
        stop();
        handler.postDelayed(new KwTimerRunnable(this, period), period);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
