/*
 * Report record for the cookieMonitor point. The constructor only sets the URL and leaves cookie
 * name, value, domain and count for the caller to fill.
 */
package app.netmonitor;

@MonitorModule(module = "networkPrefer", monitorPoint = "cookieMonitor")
public class CookieStat extends BaseStat {

    @MonitorField
    public String url;

    @MonitorField
    public String cookieValue;

    @MonitorField
    public String cookieName;

    @MonitorField
    public String domain;

    @MonitorField
    public int cookieCount;


    public CookieStat(String url) {
        this.url = url;
    }
}
