/*
 * Report record for the nettype point; the network type code, name and signal strength are set by
 * the caller.
 */
package app.netmonitor;

import app.netstatus.NetworkStatus;

@MonitorModule(module = "networkPrefer", monitorPoint = "nettype")
public class NetTypeStat extends BaseStat {

    @MonitorField
    public String carrierType;

    @MonitorField
    public String deviceId;

    @MonitorField
    public String sdkVersion;

    @MonitorField
    public int netTypeCode;

    @MonitorField
    public String netTypeName;

    @MonitorField
    public int signalStrength;


    /**
     * sdkVersion is filled from NetworkStatus.getVersionName, and deviceId and carrierType come
     * from the current network status.
     */
    public NetTypeStat() {
        this.sdkVersion = NetworkStatus.getVersionName();
        this.deviceId = NetworkStatus.getDeviceId();
        this.carrierType = NetworkStatus.getStatus().getType();
    }
}
