/*
 * Rate-limits repeated actions by remembering, per tag, the time of the last allowed call in a
 * static table shared by every caller. A call is refused only when it comes later than the stored
 * time but less than the interval after it. A refused call leaves the stored time unchanged, so
 * the window always counts from the last allowed call.
 */
package com.melnodex.child.story.ui.util;

import java.util.Dictionary;
import java.util.Hashtable;

public class ClickDebouncer {
    /**
     * Keyed by the tag's hashCode, not by the tag itself, so two tags with equal hash codes share
     * one entry.
     */
    private static Dictionary<Integer, Long> lastClickTimes = new Hashtable<>();
    private static long MIN_INTERVAL_MS = 500;

    public static Boolean isAllowed(String tag) {
        return isAllowedWithin(tag, MIN_INTERVAL_MS);
    }

    /**
     * Example with delayMillis 500 and a stored time of 1000: a call at 1300 gives diff 300 and
     * returns false, and 1000 is kept. A call at 1600 gives diff 600, is allowed and stores 1600.
     */
    public static Boolean isAllowedWithin(String tag, long delayMillis) {
        int key = tag.hashCode();
        long now = System.currentTimeMillis();
        if (lastClickTimes.get(key) != null) {
            long diff = now - lastClickTimes.get(key);
            // A diff of zero (same millisecond) or a negative diff (the clock went back) counts as
            // allowed and resets the stored time.
            if (diff < delayMillis && diff > 0) {
                return false;
            }
            lastClickTimes.put(key, now);
        } else {
            lastClickTimes.put(key, now);
        }

        return true;
    }

    /** Forgets the tag's last allowed click, so its next one is allowed. */
    public static void forget(String tag) {
        lastClickTimes.remove(tag.hashCode());
    }
}
