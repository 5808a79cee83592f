// Stand-in for the UT analytics SDK's traffic totals (com.ut.mini.module.traffic): the bytes
// counted on wifi and on mobile, from samples of running totals.
package com.ut.mini.module.traffic;

public class UTPhoneTraffic {

    long wifiBytes;
    long mobileBytes;
    private UTTrafficItem last;

    public void clear() {
        wifiBytes = 0;
        mobileBytes = 0;
        last = null;
    }

    public void doWifiIncrement(UTTrafficItem item) {
        wifiBytes += delta(item);
    }

    public void doMobileIncrement(UTTrafficItem item) {
        mobileBytes += delta(item);
    }

    private long delta(UTTrafficItem item) {
        long d = last == null ? 0 : (item.rxBytes - last.rxBytes) + (item.txBytes - last.txBytes);
        last = item;
        return d;
    }
}
