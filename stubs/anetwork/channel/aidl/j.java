// Stand-in for the ANet network SDK's response body stream (anetwork.channel.aidl.j): its length
// hint (d), reads into a buffer (a, -1 at the end) and closes (b).
package anetwork.channel.aidl;

public interface j {

    int d() throws Exception;

    int a(byte[] buffer) throws Exception;

    void b() throws Exception;
}
