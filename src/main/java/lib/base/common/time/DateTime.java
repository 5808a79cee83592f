package lib.base.common.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time, read from and written as "yyyy-MM-dd HH:mm:ss" (a date alone, or without
 * seconds, is read too). Amounts are given as a count of units of so many seconds.
 */
public class DateTime extends Date {

    private static final long serialVersionUID = 1L;

    /**
     * Tried in this order; a text must match one pattern fully. PATTERNS[0] and PATTERNS[2] are
     * also the output formats.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Now. */
    public DateTime() {
        super();
    }

    /** Reads text in one of the accepted patterns; throws IllegalArgumentException otherwise. */
    public DateTime(String text) {
        super(parseMillis(text));
    }

    private DateTime(long millis) {
        super(millis);
    }

    private static long parseMillis(String text) {
        if (text != null) {
            for (String p : PATTERNS) {
                try {
                    // A new formatter per call, since SimpleDateFormat keeps state while it
                    // parses.
                    SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                    // Strict: impossible dates such as the 30th of February are rejected, not
                    // rolled over.
                    f.setLenient(false);
                    return f.parse(text.trim()).getTime();
                } catch (ParseException ignored) {
                }
            }
        }
        // Also reached for null text.
        throw new IllegalArgumentException("bad date: " + text);
    }

    /** This time plus count units of unitSeconds seconds. */
    public DateTime plus(int unitSeconds, int count) {
        // 1000L makes the product a long before the int factors multiply. E.g. plus(3600, 2) is
        // two hours later.
        return new DateTime(getTime() + 1000L * unitSeconds * count);
    }

    public DateTime offset(int unitSeconds, int count) {
        return plus(unitSeconds, count);
    }

    /** This time plus step units of unitSeconds seconds. */
    public DateTime add(int step, int unitSeconds) {
        return plus(unitSeconds, step);
    }

    public DateTime plusSeconds(int seconds) {
        return plus(1, seconds);
    }

    /** Whole units of unitSeconds seconds from other to this (negative when this is earlier). */
    public long diff(DateTime other, int unitSeconds) {
        // Truncates toward zero: 90 s with unitSeconds 60 gives 1, -90 s gives -1. A unitSeconds
        // of 0 throws ArithmeticException.
        return (getTime() - other.getTime()) / (1000L * unitSeconds);
    }

    public long diffUnits(DateTime other, int unitSeconds) {
        return diff(other, unitSeconds);
    }

    public long secondsBetween(DateTime other, int unitSeconds) {
        return diff(other, unitSeconds);
    }

    /** Negative, zero or positive as this time is before, at or after now. */
    public int compareToNow() {
        return compareTo(new Date());
    }

    public boolean isThisYear() {
        // Both years are taken in the device's default time zone.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTime(this);
        return c.get(Calendar.YEAR) == year;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String format() {
        return format(PATTERNS[0]);
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(this);
    }

    /** "yyyy-MM-dd". */
    public String toDateString() {
        return format(PATTERNS[2]);
    }
}
