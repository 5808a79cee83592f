// Stand-in for the ANet network SDK's network events (anetwork.channel.e_2): a_2 is the event
// that a request has finished.
package anetwork.channel;

public interface e_2 {

    interface a_2 {
    }
}
