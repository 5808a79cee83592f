/*
 * Turns durations into clock text, with two-digit minutes and seconds and an hours part only when
 * it is nonzero.
 */
package format;

import java.util.Locale;

/**
 * Play times as "mm:ss" ("h:mm:ss" from one hour on).
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long millis) {
        // Truncates to whole seconds, so 1999 ms gives "00:01".
        return formatDuration(millis / 1000);
    }

    public static String formatDuration(long seconds) {
        // Negative durations show as "00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // 3725 s gives h 1, m 2 and s 5, which is "1:02:05".
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
