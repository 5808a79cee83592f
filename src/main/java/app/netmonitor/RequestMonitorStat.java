/*
 * Request report for the request_monitor point. It is a RequestStat subclass whose constructor
 * copies each listed field from an existing RequestStat, so the same request data can be reported
 * under this point.
 */
package app.netmonitor;

@MonitorModule(module = "networkPrefer", monitorPoint = "request_monitor")
public class RequestMonitorStat extends RequestStat {

    /**
     * Copies field by field. Reference-typed fields such as extra point to the same objects as in
     * the source, so changes made through one record are visible through the other.
     */
    public RequestMonitorStat(RequestStat stat) {
        // Passes nulls to the parent constructor; whatever the parent sets from them is then
        // overwritten by the copy below.
        super(null, null);

        // A null source yields a record that holds only what the parent constructor set from its
        // null arguments.
        if (stat == null) {
            return;
        }

        // Any field added to RequestStat must also be copied here, or it stays unset in this
        // record.
        this.url = stat.url;
        this.host = stat.host;
        this.statusCode = stat.statusCode;
        this.isRetry = stat.isRetry;
        this.port = stat.port;
        this.protocol = stat.protocol;
        this.isHttps = stat.isHttps;
        this.costTime = stat.costTime;
        this.ip = stat.ip;
        this.ipType = stat.ipType;
        this.retryCount = stat.retryCount;
        this.isFromCache = stat.isFromCache;
        this.isProxy = stat.isProxy;
        this.netType = stat.netType;
        this.bssid = stat.bssid;
        this.resultCode = stat.resultCode;
        this.message = stat.message;
        this.contentType = stat.contentType;
        this.contentLength = stat.contentLength;
        this.requestHeaderSize = stat.requestHeaderSize;
        this.requestBodySize = stat.requestBodySize;
        this.responseHeaderSize = stat.responseHeaderSize;
        this.responseBodySize = stat.responseBodySize;
        this.startTime = stat.startTime;
        this.requestStartTime = stat.requestStartTime;
        this.sendStartTime = stat.sendStartTime;
        this.sendEndTime = stat.sendEndTime;
        this.responseStartTime = stat.responseStartTime;
        this.responseEndTime = stat.responseEndTime;
        this.firstDataTime = stat.firstDataTime;
        this.processTime = stat.processTime;
        this.waitTime = stat.waitTime;
        this.sendTime = stat.sendTime;
        this.receiveTime = stat.receiveTime;
        this.serverTime = stat.serverTime;
        this.cacheTime = stat.cacheTime;
        this.callbackTime = stat.callbackTime;
        this.dnsTime = stat.dnsTime;
        this.connectTime = stat.connectTime;
        this.sslTime = stat.sslTime;
        this.queueTime = stat.queueTime;
        this.oneWayTime = stat.oneWayTime;
        this.totalTime = stat.totalTime;
        this.redirectCount = stat.redirectCount;
        this.sessionId = stat.sessionId;
        this.traceId = stat.traceId;
        this.bizId = stat.bizId;
        this.extra = stat.extra;
        this.isSync = stat.isSync;
        this.isMainThread = stat.isMainThread;
        this.isBackground = stat.isBackground;
        this.useMultiPath = stat.useMultiPath;
        this.multiPathStatus = stat.multiPathStatus;
    }
}
