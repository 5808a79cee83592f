/*
 * Three names for one check: each forwards to ClickGuard.tryAcquire, so they share one record per
 * key, and a pass through any of them blocks the others for the interval.
 */
package com.melnodex.ui.util;

import com.melnodex.ui.utils.ClickGuard;

/**
 * Once per interval per key, as {@link ClickGuard} decides.
 */
public final class ClickThrottle {

    private ClickThrottle() {
    }

    public static boolean canRun(String key, long intervalMs) {
        return ClickGuard.tryAcquire(key, intervalMs);
    }

    public static boolean isAllowed(String key, long intervalMs) {
        return ClickGuard.tryAcquire(key, intervalMs);
    }

    public static boolean allow(String key, long intervalMs) {
        return ClickGuard.tryAcquire(key, intervalMs);
    }
}
