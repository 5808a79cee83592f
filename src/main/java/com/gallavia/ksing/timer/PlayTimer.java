package com.gallavia.ksing.timer;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's play time (ms): the video player moves it, listeners follow it.
 */
public class PlayTimer {

    public interface Listener {
        void onTime(long time);
    }

    /** Reads the play time. */
    public static class Clock {
        /**
         * Volatile because update writes it and other threads read it without a lock.
         */
        volatile long time;

        public long getTime() {
            return time;
        }
    }

    private static final PlayTimer sInstance = new PlayTimer();

    public static PlayTimer getInstance() {
        return sInstance;
    }

    private final Clock clock = new Clock();
    private final List<Listener> listeners = new ArrayList<>();

    public Clock getClock() {
        return clock;
    }

    public synchronized void addListener(Listener listener) {
        // A listener added twice is still called only once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Sets the play time and tells the listeners.
     */
    public void update(long time) {
        // Set before notifying, so a listener that reads the Clock, as LyricTimer does, already
        // sees this time.
        clock.time = time;
        List<Listener> copy;
        // Callbacks run on a copy, outside the lock, so a listener may add listeners or call
        // release without blocking or a concurrent modification.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener l : copy) {
            l.onTime(time);
        }
    }

    public synchronized void release() {
        listeners.clear();
        // After release the clock reads 0 until the next update.
        clock.time = 0;
    }
}
