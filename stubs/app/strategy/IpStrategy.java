// Stand-in for the network SDK's IP strategy (app.strategy.IpStrategy): an address and its protocol.
package app.strategy;

public interface IpStrategy {

    String getIp();

    ConnProtocol getProtocol();
}
