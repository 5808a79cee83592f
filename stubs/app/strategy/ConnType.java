// Stand-in for the network SDK's connection type (app.strategy.ConnType): the type a race
// connection is made with, named after its protocol.
package app.strategy;

public class ConnType {

    public final String typeName;

    private ConnType(String typeName) {
        this.typeName = typeName;
    }

    public static ConnType valueOf(HorseRaceConfig.ConnInfo connInfo) {
        return new ConnType(connInfo.protocol);
    }
}
