/*
 * Report record for the http3_detect point, built from a host and an optional IpStrategy;
 * detectResult is set afterwards.
 */
package app.netmonitor;

import app.netstatus.NetworkStatus;
import app.strategy.IpStrategy;

@MonitorModule(module = "networkPrefer", monitorPoint = "http3_detect")
public class Http3DetectStat extends BaseStat {

    @MonitorField
    public String host;

    @MonitorField
    public String networkInfo;

    @MonitorField
    public String ipType;

    @MonitorField
    public int detectResult;

    @MonitorField
    public volatile String sdkVersion;

    public Http3DetectStat(String host, IpStrategy commonTaskParam) {
        this.host = host;
        // With no strategy, networkInfo and ipType stay null. Otherwise networkInfo takes the
        // strategy's IP and ipType takes its protocol name.
        if (commonTaskParam != null) {
            this.networkInfo = commonTaskParam.getIp();
            this.ipType = commonTaskParam.getProtocol().name;
        }
        this.sdkVersion = NetworkStatus.getSdkVersion();
    }
}
