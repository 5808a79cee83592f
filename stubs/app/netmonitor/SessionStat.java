// Stand-in for the network SDK's session stat (app.netmonitor.SessionStat): the values ConnStat
// copies from a session.
package app.netmonitor;

public class SessionStat extends BaseStat {
    public String targetHost;
    public int ipType;
    public int status;
    public int mode;
    public String sourceIp;
    public String sourceHost;
    public int flag;
    public long totalCost;
}
