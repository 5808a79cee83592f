package com.melnodex.child.story.data;

import java.util.Locale;

/**
 * Time and count texts for the screens.
 */
public class TimeUtils {

    /**
     * The number formats (see data.parser.FormatUtils).
     */
    public static class FormatUtils extends com.melnodex.child.story.data.parser.FormatUtils {
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on; a negative time counts as 0.
     */
    public static String formatMillisAsDuration(long millis) {
        // Truncates to whole seconds, so 59999 ms gives "00:59"; Math.max keeps a minus sign out
        // of the text.
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Minutes wrap at 60 only here: 3725000 ms gives "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // Locale.US keeps ASCII digits whatever the device language; 3599000 ms gives "59:59".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
