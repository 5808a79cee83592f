/*
 * Report record for the policyVersion point. The constructor takes the policy ID and version,
 * reads the SDK version and device ID from NetworkStatus, and leaves policyCount for the caller.
 */
package app.netmonitor;

import app.netstatus.NetworkStatus;

@MonitorModule(module = "networkPrefer", monitorPoint = "policyVersion")
public class PolicyVersionStat extends BaseStat {

    @MonitorField
    public String policyId;

    @MonitorField
    public int version;

    @MonitorField
    public String sdkVersion;

    @MonitorField
    public String deviceId;

    @MonitorField
    public int policyCount;


    public PolicyVersionStat(String policyId, int version) {
        this.policyId = policyId;
        this.version = version;
        this.sdkVersion = NetworkStatus.getSdkVersion();
        this.deviceId = NetworkStatus.getDeviceId();
    }
}
