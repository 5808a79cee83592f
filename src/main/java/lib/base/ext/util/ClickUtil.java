package lib.base.ext.util;

import com.melnodex.ui.utils.ClickGuard;

/**
 * Once per interval per key, as {@link ClickGuard} decides.
 */
public final class ClickUtil {

    private ClickUtil() {
    }

    /**
     * Both names give ClickGuard.tryAcquire's answer for the same key and interval.
     */
    public static boolean checkInterval(String key, long intervalMs) {
        return ClickGuard.tryAcquire(key, intervalMs);
    }

    public static boolean isAllowedWithin(String key, long intervalMs) {
        return ClickGuard.tryAcquire(key, intervalMs);
    }
}
