/*
 * Report record for the quic_detect point, built from a host and an optional IpStrategy;
 * detectResult is set afterwards.
 */
package app.netmonitor;

import app.netstatus.NetworkStatus;
import app.strategy.IpStrategy;

@MonitorModule(module = "networkPrefer", monitorPoint = "quic_detect")
public class QuicDetectStat extends BaseStat {

    @MonitorField
    public String host;

    @MonitorField
    public String ipAddress;

    @MonitorField
    public String ipType;

    @MonitorField
    public int detectResult;

    @MonitorField
    public volatile String sdkVersion;

    public QuicDetectStat(String host, IpStrategy commonTaskParam) {
        this.host = host;
        // A null strategy leaves ipAddress and ipType null. Otherwise they get the strategy's IP
        // and protocol name.
        if (commonTaskParam != null) {
            this.ipAddress = commonTaskParam.getIp();
            this.ipType = commonTaskParam.getProtocol().name;
        }
        this.sdkVersion = NetworkStatus.getSdkVersion();
    }
}
