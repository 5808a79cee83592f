/*
 * Report record for the networkPrefer module's amdc point, with one MonitorField-marked public
 * field per reported value.
 */
package app.netmonitor;

import app.AppRuntimeInfo;
import app.netstatus.NetworkStatus;

@MonitorModule(module = "networkPrefer", monitorPoint = "amdc")
public class AmdcStat extends BaseStat {

    @MonitorField
    public String deviceId;

    @MonitorField
    public String osVersion;

    @MonitorField
    public String appVersion;

    @MonitorField
    public String sdkVersion;

    /**
     * Network status, operator name and connection type are read once, when the object is built,
     * so a later network change does not show here.
     */
    @MonitorField
    public String networkInfo = NetworkStatus.getStatus().toString();

    @MonitorField
    public int status;

    @MonitorField
    public String carrier;

    @MonitorField
    public String operatorName = AppRuntimeInfo.getOperatorName();

    @MonitorField
    public String connectionType = NetworkStatus.getConnectionType();
}
