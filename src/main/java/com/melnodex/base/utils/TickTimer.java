package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener on the main thread every period.
 */
public class TickTimer {

    public interface TickListener {

        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private int period;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Posted before the listener runs, so a stop inside onTick removes this next tick.
            handler.postDelayed(this, period);
            listener.onTick();
        }
    };

    public TickTimer(TickListener listener) {
        this.listener = listener;
    }

    /** Restarts the timer; the first tick comes one period from now. */
    public void start(int period) {
        this.period = period;
        // Removing first keeps a restart from running two chains; the new period applies from the
        // next tick, in milliseconds.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, period);
    }

    /** Stops the timer; no further ticks are delivered until start is called again. */
    public void stop() {
        handler.removeCallbacks(tick);
    }
}
