// Stand-in for the network SDK's network status (app.netstatus.NetworkStatus): the current
// network type and the device and version values the stats record.
package app.netstatus;

import android.os.Build;

public class NetworkStatus {

    public enum Status {
        NONE("NONE"), WIFI("WIFI"), G2("2G"), G3("3G"), G4("4G");

        private final String type;

        Status(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private static volatile Status status = Status.NONE;

    private static volatile String deviceId = "";

    private static final String SDK_VERSION = "1.0";

    public static Status getStatus() {
        return status;
    }

    public static String getConnectionType() {
        return status.getType();
    }

    public static boolean isWifi() {
        return status == Status.WIFI;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getVersionName() {
        return SDK_VERSION;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
