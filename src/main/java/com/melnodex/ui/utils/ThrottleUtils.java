package com.melnodex.ui.utils;

/**
 * Once per interval per key, as {@link ClickGuard} decides.
 */
public final class ThrottleUtils {

    private ThrottleUtils() {
    }

    /**
     * Both methods make the same call and share their keys with ClickThrottle and ClickGuard.
     */
    public static boolean tryAcquire(String key, long intervalMs) {
        return ClickGuard.tryAcquire(key, intervalMs);
    }

    public static boolean shouldUpdate(String key, long intervalMs) {
        return ClickGuard.tryAcquire(key, intervalMs);
    }
}
