package com.melnodex.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the callback on the main thread every interval until stopped.
 */
public class CountDownHelper {

    public interface Callback {

        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private int interval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next call is posted before the callback runs, so calling stop inside onTick
            // cancels it.
            handler.postDelayed(this, interval);
            callback.onTick();
        }
    };

    public CountDownHelper(Callback callback) {
        this.callback = callback;
    }

    /** Starts the calls; the first comes one interval from now. */
    public void start(int interval) {
        this.interval = interval;
        // Any pending call is removed first, so calling start again does not run two chains.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
