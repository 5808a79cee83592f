/*
 * Gives the network state and this device's local IPv4 address for casting, using the system
 * connectivity and wifi services and the interface list.
 */
package com.melnodex.child.story.dlna.time;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.melnodex.child.story.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 投屏用的网络工具：网络类型和本机局域网地址。
 */
public class NetworkUtils {

    /**
     * 0 无网络，1 wifi，2 移动网络
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected network that is not wifi, not only mobile data, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * IPv4 address of the named interface, or "" when it has none.
     */
    public static String getInterfaceAddress(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            if (ni != null) {
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    // Only the first IPv4 address is returned; IPv6 addresses are skipped.
                    if (a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also "" when the interface is not found or the lookup throws.
        return "";
    }

    /**
     * The wifi address, or the loopback address when wifi has none.
     */
    public static InetAddress getLocalAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // WifiInfo gives the address as an int with 0 for none, so no wifi address falls
            // through to loopback.
            int ip = wm == null ? 0 : wm.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // The low byte is the first octet: 0x0101A8C0 gives the bytes 192, 168, 1, 1, that
                // is 192.168.1.1.
                byte[] b = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
                return InetAddress.getByAddress(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return InetAddress.getLoopbackAddress();
    }
}
