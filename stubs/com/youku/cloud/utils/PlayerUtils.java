// Stand-in for the Youku cloud player SDK's helpers (com.youku.cloud.utils.PlayerUtils).
package com.youku.cloud.utils;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class PlayerUtils {

    /** Whether a network interface other than loopback is up. */
    public static boolean hasInternet() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                NetworkInterface ni = all.nextElement();
                if (ni.isUp() && !ni.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }
}
