// Stand-in for the mtop SDK's network helpers (mtopsdk.network.util.NetworkUtils).
package mtopsdk.network.util;

import java.io.Closeable;

public class NetworkUtils {

    /** Closes, ignoring null and close errors. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignore) {
        }
    }
}
