// Stand-in for the Youku network SDK's helper (com.youku.httpcommunication.NetworkHelper): the app
// runs in one process, and the ANet network SDK is not present, so no host uses it.
package com.youku.httpcommunication;

public class NetworkHelper {

    public static boolean isMainProcess() {
        return true;
    }

    public static boolean shouldUseNetworkSdk(String host) {
        return false;
    }
}
