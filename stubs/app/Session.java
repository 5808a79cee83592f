// Stand-in for the network SDK's connection session (app.Session): its stat and DNS source.
package app;

import app.netmonitor.SessionStat;

public class Session {

    public SessionStat sessionStat = new SessionStat();

    protected String dnsSource;

    public String getDnsSource() {
        return dnsSource;
    }
}
