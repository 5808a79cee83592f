/*
 * Converts "hh:mm:ss" strings to milliseconds or seconds, and formats milliseconds back as
 * zero-padded "hh:mm:ss"; each result comes from simple base-60 arithmetic on the three fields.
 */
package com.melnodex.child.story.dlna.time;

import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {

    /***
     * Parse String of format: hh:mm:ss to milliseconds.
     */
    public static int parseMillis(String strTime) {
        // Fewer than three fields give 0 and fields after the third are ignored, e.g. "01:02:03"
        // gives 1000 * 3723 = 3723000; a non-numeric field throws NumberFormatException.
        String[] strArrayTime = strTime.split(":");

        if (strArrayTime.length < 3) {
            return 0;
        }

        return 1000 * (Integer.valueOf(strArrayTime[0]).intValue() * 3600
            + Integer.valueOf(strArrayTime[1]).intValue() * 60 + Integer
            .valueOf(strArrayTime[2]).intValue());
    }

    /***
     * Parse String of format: hh:mm:ss to seconds.
     */
    public static int parseSeconds(String strTime) {

        // Text with no colon, or one only at index 0, gives 0; text with a colon needs at least
        // three fields, since times[2] is read without a length check.
        int pos = strTime.indexOf(":");
        if (pos > 0) {
            String[] times = strTime.split(":");
            return Integer.parseInt(times[2]) + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[0]) * 60 * 60;
        }
        return 0;
    }
    /**
     * Format milliseconds to time in format: hour:minutes:seconds
     * 
     * @return formatted time from milliseconds.
     */
    public static String formatMillis(int milliseconds) {
        final StringBuilder formatBuilder = new StringBuilder();
        final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Hours are not wrapped, so 3723000 gives "01:02:03" and 360000000 gives "100:00:00".
        final int seconds = (milliseconds / 1000) % 60;
        final int minutes = (milliseconds / 1000 / 60) % 60;
        final int hours = milliseconds / 1000 / 3600;
        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
}
