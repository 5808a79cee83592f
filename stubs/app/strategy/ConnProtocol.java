// Stand-in for the network SDK's connection protocol (app.strategy): its name.
package app.strategy;

public class ConnProtocol {

    public final String name;

    public ConnProtocol(String name) {
        this.name = name;
    }
}
