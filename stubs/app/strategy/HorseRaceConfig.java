// Stand-in for the network SDK's horse race config (app.strategy.HorseRaceConfig): one race task
// and the connection it tries.
package app.strategy;

public class HorseRaceConfig {

    public static class ConnInfo {
        public int ipType;
        public String protocol;
    }

    public static class RaceTask {
        public String serverIp;
        public String sessionId;
        public ConnInfo connInfo;
    }
}
