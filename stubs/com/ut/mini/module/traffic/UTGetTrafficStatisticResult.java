// Stand-in for the UT analytics SDK's traffic result (com.ut.mini.module.traffic): the wifi and
// mobile bytes at the time it is made.
package com.ut.mini.module.traffic;

public class UTGetTrafficStatisticResult {

    public final long wifiBytes;
    public final long mobileBytes;

    public UTGetTrafficStatisticResult(UTPhoneTraffic traffic) {
        this.wifiBytes = traffic.wifiBytes;
        this.mobileBytes = traffic.mobileBytes;
    }
}
