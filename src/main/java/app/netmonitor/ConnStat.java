/*
 * Connection report record for the conn_stat point. copyFrom fills it from a Session's
 * SessionStat. recordElapsed and putExtra add a timing trace and extra JSON values, and
 * beforeCommit lets the record through only once. NumericField declares a 60000 limit on costMs
 * and totalCost.
 */
package app.netmonitor;

import app.Session;
import app.netstatus.NetworkStatus;
import org.json.JSONException;
import org.json.JSONObject;

@MonitorModule(module = "networkPrefer", monitorPoint = "conn_stat")
public class ConnStat extends BaseStat {

    @MonitorField
    public int status = 0;

    @MonitorField
    public int mode = 1;

    @MonitorField
    public double timeoutMs = 90000;

    @MonitorField
    public double maxTimeoutMs = 90000;

    @MonitorField
    public float rate = -1;

    @MonitorField
    public int ipType;

    @MonitorField
    public String sourceIp;

    @MonitorField
    public String sourceHost;

    @MonitorField
    public String targetHost;

    @MonitorField
    public int errorCode;

    @MonitorField
    public int flag = 0;

    @MonitorField
    public String url;

    @MonitorField
    public String method;

    @NumericField(max = 60000.0)
    public long costMs = 0;

    @MonitorField
    public StringBuilder trace;

    @NumericField(max = 60000.0)
    public long totalCost = 0;

    @MonitorField
    public int resultCode = -1;

    @MonitorField
    public String dnsSource;

    /**
     * Set by the first beforeCommit call; it is volatile so that a write on one thread is seen by
     * others.
     */
    public volatile boolean committed = false;

    public volatile long startTime = 0;

    public volatile long lastTime = 0;


    @MonitorField
    public String appVersion = NetworkStatus.getSdkVersion();

    @MonitorField
    public String osVersion = NetworkStatus.getOsVersion();

    @MonitorField
    public int isWifi = NetworkStatus.isWifi() ? 1 : 0;

    @MonitorField
    public String deviceId = NetworkStatus.getDeviceId();

    @MonitorField
    public JSONObject extras;

    /**
     * Appends tag=elapsed to trace, separated by commas, where elapsed is now minus lastTime in
     * milliseconds. For example, trace 1=30 with tag 2 and 45 ms since lastTime becomes 1=30,2=45.
     */
    public void recordElapsed(int tag) {
        if (trace == null) {
            trace = new StringBuilder();
        }

        if (trace.length() > 0) {
            trace.append(",");
        }
        trace
                .append(tag)
                .append("=")
                .append(System.currentTimeMillis() - lastTime);
    }

    /**
     * Creates extras on first use. A JSONException from put, such as one for a non-finite number,
     * is swallowed, so that value is simply dropped.
     */
    public void putExtra(String key, Object value) {
        try {
            if (extras == null) {
                extras = new JSONObject();
            }
            extras.put(key, value);
        } catch (JSONException ignore) {
            //ignore
        }
    }

    /**
     * The first call marks the record committed and returns true; every later call returns false.
     */
    @Override
    public boolean beforeCommit() {
        // only the first commit goes through
        if (committed) {
            return false;
        }
        committed = true;
        return true;
    }

    /**
     * Overwrites the connection fields from the session's SessionStat and takes the DNS source
     * from the session itself.
     */
    public void copyFrom(Session connResult) {
        SessionStat qualityStat = connResult.sessionStat;
        this.targetHost = qualityStat.targetHost;
        this.ipType = qualityStat.ipType;
        this.status = qualityStat.status;
        this.mode = qualityStat.mode;
        this.sourceIp = qualityStat.sourceIp;
        this.sourceHost = qualityStat.sourceHost;
        this.flag = qualityStat.flag;
        this.totalCost = qualityStat.totalCost;
        this.dnsSource = connResult.getDnsSource();

        // When the session reports no DNS source and status is 1, LocalDNS is recorded instead.
        if (this.dnsSource == null && this.status == 1) {
            this.dnsSource = "LocalDNS";
        }
    }
}
