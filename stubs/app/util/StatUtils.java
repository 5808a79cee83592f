// Stand-in for the network SDK's stat helpers (app.util.StatUtils).
package app.util;

public class StatUtils {

    /** Seconds since the epoch. */
    public static int getTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
