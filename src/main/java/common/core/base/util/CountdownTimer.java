package common.core.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread every interval until stopped. A count given to start(interval, count)
 * makes the timer stop by itself after that many ticks (0 means no limit).
 */
public class CountdownTimer {

    /** Told of each tick. */
    public interface TickListener {

        void onTick();
    }

    /** Told of each tick, with the timer itself. */
    public interface OnTick {

        void onTick(CountdownTimer timer);
    }

    /**
     * The main looper makes ticks run on the main thread whichever thread starts the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private final OnTick onTick;
    private long interval = 0;
    private int count = 0;
    private int ticks = 0;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // stop clears running, so a tick that still runs afterwards does nothing.
            if (!running) {
                return;
            }
            ticks++;
            // E.g. start(1000, 3) ticks at 1 s, 2 s and 3 s, then stops. A count of 0 or less
            // never stops by itself.
            boolean last = count > 0 && ticks >= count;
            if (!last) {
                // The next tick is posted before the listener runs, so a listener calling stop or
                // start cancels or replaces it.
                handler.postDelayed(this, interval);
            } else {
                // Cleared before the last tick's listener runs, so isRunning is already false
                // inside it.
                running = false;
            }
            if (listener != null) {
                listener.onTick();
            } else {
                onTick.onTick(CountdownTimer.this);
            }
        }
    };

    public CountdownTimer(TickListener listener) {
        this.listener = listener;
        this.onTick = null;
    }

    public CountdownTimer(OnTick onTick) {
        this.listener = null;
        this.onTick = onTick;
    }

    public void start(long intervalMs) {
        start((int) intervalMs, 0);
    }

    public void start(int intervalMs) {
        start(intervalMs, 0);
    }

    public void startLoop(int intervalMs) {
        start(intervalMs, 0);
    }

    /** Restarts the ticks from zero; the first tick comes one interval from now. */
    public void start(int intervalMs, int count) {
        // Cancels any pending tick, so a restart never leaves two tick chains running.
        stop();
        this.interval = intervalMs;
        this.count = count;
        this.ticks = 0;
        running = true;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    /** Ticks since the last start. */
    public int getTicks() {
        return ticks;
    }
}
