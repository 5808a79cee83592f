// Stand-in for the network SDK's request stat (app.netmonitor.RequestStat): the values recorded
// for one request, which RequestMonitorStat and NetworkErrorStat copy.
package app.netmonitor;

@MonitorModule(module = "networkPrefer", monitorPoint = "request")
public class RequestStat extends BaseStat {

    @MonitorField public String url;
    @MonitorField public String host;
    @MonitorField public int statusCode;
    @MonitorField public boolean isRetry;
    @MonitorField public int port;
    @MonitorField public String protocol;
    @MonitorField public boolean isHttps;
    @MonitorField public long costTime;
    @MonitorField public String ip;
    @MonitorField public int ipType;
    @MonitorField public int retryCount;
    @MonitorField public boolean isFromCache;
    @MonitorField public boolean isProxy;
    @MonitorField public String netType;
    @MonitorField public String bssid;
    @MonitorField public int resultCode;
    @MonitorField public String message;
    @MonitorField public String contentType;
    @MonitorField public long contentLength;
    @MonitorField public long requestHeaderSize;
    @MonitorField public long requestBodySize;
    @MonitorField public long responseHeaderSize;
    @MonitorField public long responseBodySize;
    public long startTime;
    public long requestStartTime;
    public long sendStartTime;
    public long sendEndTime;
    public long responseStartTime;
    public long responseEndTime;
    public long firstDataTime;
    @NumericField public long processTime;
    @NumericField public long waitTime;
    @NumericField public long sendTime;
    @NumericField public long receiveTime;
    @NumericField public long serverTime;
    @NumericField public long cacheTime;
    @NumericField public long callbackTime;
    @NumericField public long dnsTime;
    @NumericField public long connectTime;
    @NumericField public long sslTime;
    @NumericField public long queueTime;
    @NumericField public long oneWayTime;
    @NumericField public long totalTime;
    @MonitorField public int redirectCount;
    @MonitorField public String sessionId;
    @MonitorField public String traceId;
    @MonitorField public String bizId;
    @MonitorField public Object extra;
    @MonitorField public boolean isSync;
    @MonitorField public boolean isMainThread;
    @MonitorField public boolean isBackground;
    @MonitorField public boolean useMultiPath;
    @MonitorField public int multiPathStatus;

    public RequestStat(String host, String url) {
        this.host = host;
        this.url = url;
    }
}
