/*
 * Report record for the horseRace point, built from one HorseRaceConfig.RaceTask. The volatile
 * fields let progress and results written on one thread be read on another. SDK version, device ID
 * and OS version are captured when the object is created.
 */
package app.netmonitor;

import app.netstatus.NetworkStatus;
import app.strategy.ConnType;
import app.strategy.HorseRaceConfig;
import app.util.StatUtils;

@MonitorModule(module = "networkPrefer", monitorPoint = "horseRace")
public class HorseRaceStat extends BaseStat {

    @MonitorField
    public volatile String taskId;

    @MonitorField
    public volatile int raceIndex = 0;

    @MonitorField
    public volatile int raceRound;

    @MonitorField
    public volatile int raceStep;

    @MonitorField
    public volatile int raceSize = 0;

    @MonitorField
    public volatile String raceId;

    @MonitorField
    public volatile String sessionId;

    @MonitorField
    public volatile int ipType;

    @MonitorField
    public volatile String networkType;

    @MonitorField
    public volatile String serverIp;

    @MonitorField
    public volatile String sdkVersion = NetworkStatus.getSdkVersion();

    @MonitorField
    public volatile String deviceId = NetworkStatus.getDeviceId();

    @MonitorField
    public volatile String osVersion = NetworkStatus.getOsVersion();

    @MonitorField
    public volatile int timestamp;

    @NumericField
    public volatile long raceStartTime;

    @NumericField
    public volatile long raceEndTime;

    @MonitorField
    public volatile int raceLevel;

    @MonitorField
    public volatile int raceResult;

    /**
     * Takes the server IP, IP type and session ID from the task and derives the network type name
     * through ConnType.valueOf on the task's connInfo, so both task and connInfo must be non-null.
     * Index, round, step, timing, level and result are left for later writes.
     */
    public HorseRaceStat(String taskId, HorseRaceConfig.RaceTask task) {
        this.taskId = taskId;
        this.serverIp = task.serverIp;
        this.ipType = task.connInfo.ipType;
        this.networkType = ConnType.valueOf(task.connInfo).typeName;
        this.sessionId = task.sessionId;
        this.timestamp = StatUtils.getTimestamp();
    }
}
