/*
 * Report record for the NetworkError point. Its constructors set the code, message and type, and
 * the fullest one also copies request details from a RequestStat and an optional exception.
 */
package app.netmonitor;

import app.util.ErrorCodes;

@MonitorModule(module = "networkPrefer", monitorPoint = "NetworkError")
public class NetworkErrorStat extends BaseStat {

    @MonitorField
    public int errorCode;

    @MonitorField
    public String errorMessage;

    @MonitorField
    public String errorType;

    @MonitorField
    public String exceptionMessage;

    @MonitorField
    public String requestUrl;

    @MonitorField
    public String requestHost;

    @MonitorField
    public int requestStatus;

    @MonitorField
    public boolean isRetry;

    @MonitorField
    public boolean isHttps;

    @MonitorField
    public String costTime;

    @MonitorField
    public String ipAddress;

    @MonitorField
    public boolean isFromCache;

    @MonitorField
    public String retryCount;

    @MonitorField
    public String netType;

    @MonitorField
    public String errorUrl;


    /**
     * Leaves every field at its default for the caller to set.
     */
    public NetworkErrorStat() {
    }

    /**
     * A null message is replaced by the ErrorCodes text for the code.
     */
    public NetworkErrorStat(int errorCode, String errorMessage, String errorType) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage == null ? ErrorCodes.getMessage(errorCode) : errorMessage;
        this.errorType = errorType;
    }

    /**
     * Fixes errorType to nw. Each request field is taken from stat, so those fields keep their
     * defaults when stat is null.
     */
    public NetworkErrorStat(int errorCode, String errorMessage, RequestStat stat, Throwable exception) {
        this.errorType = "nw";
        this.errorCode = errorCode;
        this.errorMessage = errorMessage == null ? ErrorCodes.getMessage(errorCode) : errorMessage;
        // Uses the exception's toString, which is the class name plus the message, or an empty
        // string when no exception is given.
        this.exceptionMessage = exception != null ? exception.toString() : "";

        if (stat != null) {
            this.requestUrl = stat.url;
            this.requestHost = stat.host;
            this.requestStatus = stat.statusCode;
            this.isRetry = stat.isRetry;
            this.isHttps = stat.isHttps;
            // costTime and retryCount are stored as text through String.valueOf.
            this.costTime = String.valueOf(stat.costTime);
            this.ipAddress = stat.ip;
            this.isFromCache = stat.isFromCache;
            this.retryCount = String.valueOf(stat.retryCount);
            this.netType = stat.netType;
        }
    }
}
