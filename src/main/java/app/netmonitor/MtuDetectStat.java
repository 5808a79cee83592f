/*
 * Report record for the mtuDetect point, holding a host with the minimum, maximum, step and
 * resulting MTU. SDK version, device ID and OS version are read from NetworkStatus when the object
 * is created.
 */
package app.netmonitor;

import app.netstatus.NetworkStatus;

@MonitorModule(module = "networkPrefer", monitorPoint = "mtuDetect")
public class MtuDetectStat extends BaseStat {

    @MonitorField
    public String host;

    @MonitorField
    public int mtuMin;

    @MonitorField
    public int mtuMax;

    @MonitorField
    public int mtuResult;

    @MonitorField
    public int mtuStep;

    @MonitorField
    public String sdkVersion = NetworkStatus.getSdkVersion();

    @MonitorField
    public String deviceId = NetworkStatus.getDeviceId();

    @MonitorField
    public String osVersion = NetworkStatus.getOsVersion();
}
