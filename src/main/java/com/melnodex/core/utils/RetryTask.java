package com.melnodex.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener on the main thread every interval, counting the calls from 1, until
 * stopped.
 */
public class RetryTask {

    public interface Listener {

        void onTick(RetryTask task);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private int interval;
    private int count = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count rises before the listener runs, so the first call sees 1.
            count++;
            // The next call is posted before the listener runs, so calling stop inside the
            // listener ends the calls.
            handler.postDelayed(this, interval);
            listener.onTick(RetryTask.this);
        }
    };

    public RetryTask(Listener listener) {
        this.listener = listener;
    }

    /** Starts the calls; the first comes one interval from now. */
    public void start(int interval) {
        this.interval = interval;
        // start does not reset the count, so a restart keeps counting from where it stopped.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    /** Calls made so far. */
    public int getCount() {
        return count;
    }
}
