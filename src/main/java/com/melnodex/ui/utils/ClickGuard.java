package com.melnodex.ui.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets an action under a key through at most once per interval: true when the last pass of that
 * key is at least interval ms ago (or there was none), and that pass is then recorded.
 */
public final class ClickGuard {

    private static final long DEFAULT_INTERVAL = 500L;

    /**
     * Keys are never removed, so the map grows with each distinct key. It is only touched inside
     * the synchronized tryAcquire.
     */
    private static final Map<String, Long> lastPass = new HashMap<String, Long>();

    private ClickGuard() {
    }

    public static synchronized boolean tryAcquire(String key, long intervalMs) {
        // elapsedRealtime is monotonic, so changing the wall clock neither opens nor closes an
        // interval.
        long now = SystemClock.elapsedRealtime();
        Long last = lastPass.get(key);
        // A refused call does not record its time. With 500 ms, taps at 0, 300 and 600 pass at 0
        // and 600.
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastPass.put(key, now);
        return true;
    }

    public static boolean canClick(String key, long intervalMs) {
        return tryAcquire(key, intervalMs);
    }

    public static boolean allow(String key) {
        return tryAcquire(key, DEFAULT_INTERVAL);
    }
}
