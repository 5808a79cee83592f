// Stand-in for the UT analytics SDK's traffic reader (com.ut.mini.module.traffic): the uid's byte
// counts from TrafficStats, or null when the device does not count them.
package com.ut.mini.module.traffic;

import android.net.TrafficStats;

public class UTTrafficUtils {

    public static UTTrafficItem getTrafficStatistic(int uid) {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return null;
        }
        return new UTTrafficItem(rx, tx);
    }
}
