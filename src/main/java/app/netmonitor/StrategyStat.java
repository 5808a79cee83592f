/*
 * Report record for the strategy_stat point, keyed by a strategy ID. appendError builds an error
 * log stage by stage, and beforeCommit lets the report through only when AppRuntimeInfo says stats
 * are enabled.
 */
package app.netmonitor;

import app.AppRuntimeInfo;

@MonitorModule(module = "networkPrefer", monitorPoint = "strategy_stat")
public class StrategyStat extends BaseStat {

    @MonitorField
    public String host;

    @NumericField
    public long totalCost;

    @MonitorField
    public int retryCount;

    @NumericField
    public long costMs;

    @MonitorField
    public int count;

    @MonitorField
    public String sessionId;

    @MonitorField
    public int result;

    @MonitorField
    public StringBuilder errorLog;

    @MonitorField
    public int strategyId = -1;

    @MonitorField
    public int maxRetry;

    @MonitorField
    public String url;

    @MonitorField
    public int version;

    @MonitorField
    public String deviceId;

    @MonitorField
    public String osVersion;


    public StrategyStat(int strategyId) {
        this.strategyId = strategyId;
    }

    /**
     * Creates errorLog on first use and adds one line per call in the form [stage]stage message. A
     * null exception message is written as null, and ex itself must not be null.
     */
    public void appendError(String stage, Throwable ex) {
        String error = ex.getMessage();
        if (errorLog == null) {
            errorLog = new StringBuilder();
        }
        errorLog
                .append('[')
                .append(stage)
                .append(']')
                .append(stage)
                .append(' ')
                .append(error)
                .append('\n');
    }

    /**
     * Unlike ConnStat, this can pass more than once, because the answer depends only on the
     * runtime flag.
     */
    @Override
    public boolean beforeCommit() {
        return AppRuntimeInfo.isStatEnabled();
    }
}
