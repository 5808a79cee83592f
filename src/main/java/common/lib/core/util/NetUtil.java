package common.lib.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.base.AppContext;

/**
 * The state of the active network connection.
 */
public final class NetUtil {

    private NetUtil() {
    }

    /**
     * Uses the application context. Null when there is no connectivity service or no active
     * network.
     */
    static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when a network is connected. */
    public static boolean isNetworkAvailable() {
        NetworkInfo ni = activeNetwork();
        return ni != null && ni.isConnected();
    }

    public static boolean isNetAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    /** True when the connected network is a mobile (cellular) one. */
    public static boolean isMobile() {
        NetworkInfo ni = activeNetwork();
        // Only TYPE_MOBILE counts; Wi-Fi and other networks give false.
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
