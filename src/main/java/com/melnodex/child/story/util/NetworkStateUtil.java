/*
 * Tracks whether the device is online, whether it is on Wi-Fi and which mobile generation it uses,
 * caching the answers in static volatile fields that the getters read without asking the system.
 * register subscribes the single receiver to connectivity broadcasts and takes a first reading.
 * Each broadcast rereads the state on a pool thread and posts a NetworkChangeEvent only when the
 * connected or Wi-Fi flag changed. When the override flag is set, the connectivity checks report
 * the Wi-Fi flag instead, so a mobile-only connection counts as offline.
 */
package com.melnodex.child.story.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.child.story.App;
import com.melnodex.child.story.event.PlaybackEvent;

import lib.common.base.log.Logger;
import com.melnodex.core.thread.ThreadPool;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateUtil extends BroadcastReceiver {

    private static NetworkStateUtil instance = new NetworkStateUtil();

    private static boolean registered = false;

    /**
     * 网络连接状态
     */
    private static volatile boolean connected = false;

    /**
     * 是否为wifi
     */
    private static volatile boolean wifi;

    /**
     * Holds the type name of the first connected network. For a mobile network with a known
     * subtype it holds the network's extra info instead, which can be null.
     */
    private static volatile String extraInfo = "None";

    public static String getExtraInfo2() {
        return extraInfo;
    }

    private static String TAG = "NetworkStateUtil";

    /**
     * These generation values index typeNames; for example, TYPE_4G (7) names " 4G ".
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_2_5G = 2;
    public static final int TYPE_2_75G = 3;
    public static final int TYPE_3G = 4;
    public static final int TYPE_3_5G = 5;
    public static final int TYPE_3G_3_5G = 6;
    public static final int TYPE_4G = 7;

    private static final String[] typeNames = {"UNKNOWN", " 2G ", "2.5G", "2.75G", " 3G ", "3.5G",
            "3G-3.5G", " 4G "};

    public static final int OPERATOR_UNKNOWN = 0;

    /**
     * These subtype values equal the row indices of typeMap, which is how updateNetworkState looks
     * a subtype up.
     */
    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_1xRTT = 7;
    public static final int NETWORK_TYPE_HSDPA = 8;
    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;//15


    /**
     * networkType holds a TYPE_ generation and typeLevel holds the NETWORK_TYPE_ subtype from the
     * same typeMap row.
     */
    private static volatile int networkType;
    private static volatile int typeLevel;

    public static int getNetworkType() {
        return networkType;
    }

    // 按移动网络子类型索引：{网络类型, 子类型}
    private static final int[][] typeMap = {
            {TYPE_UNKNOWN, 0},//0 未知
            {TYPE_2_5G, NETWORK_TYPE_GPRS},    //1
            {TYPE_2_75G, NETWORK_TYPE_EDGE},  //2
            {TYPE_3G, NETWORK_TYPE_UMTS},        //3
            {TYPE_2G, NETWORK_TYPE_CDMA},        //4
            {TYPE_3G, NETWORK_TYPE_EVDO_0},        //5
            {TYPE_3_5G, NETWORK_TYPE_EVDO_A},    //6
            {TYPE_2G, NETWORK_TYPE_1xRTT},        //7
            {TYPE_3_5G, NETWORK_TYPE_HSDPA},   //8
            {TYPE_3_5G, NETWORK_TYPE_HSUPA},    //9
            {TYPE_3G, NETWORK_TYPE_HSPA}, //10
            {TYPE_2G, NETWORK_TYPE_IDEN},         //11
            {TYPE_3G_3_5G, NETWORK_TYPE_EVDO_B},         //12
            {TYPE_4G, NETWORK_TYPE_LTE},         //13
            {TYPE_3G, NETWORK_TYPE_EHRPD},//14
            {TYPE_3G, NETWORK_TYPE_HSPAP} //15
    };


    public static boolean isOverrideEnabled() {
        return overrideEnabled;
    }


    /**
     * 移动网络子类型
     */
    public static int getTypeLevel() {
        return typeLevel;
    }

    private static volatile String typeName = "UNKNOWN";

    public static String getTypeName2() {
        return typeName;
    }

    /**
     * Stops at the first connected network. Wi-Fi sets both flags. A mobile network with a known
     * subtype also sets the generation fields, and any other type only resets the name. Example:
     * subtype 13 selects the row {TYPE_4G, 13}, so networkType is 7, typeLevel is 13 and typeName
     * is " 4G ". When nothing is connected, only the two flags are cleared and the type fields
     * keep their last values.
     */
    public static void updateNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        NetworkInfo[] nis = null;
        try {
            // If listing the networks throws, the error is logged and the device is treated as
            // offline.
            nis = cm.getAllNetworkInfo();
        } catch (final Exception e) {
            Logger.logException(TAG, e);
        }
        if (nis != null) {
            for (int i = 0; i < nis.length; ++i) {
                if (nis[i].isConnected()) {
                    extraInfo = nis[i].getTypeName();
                    // Wi-Fi returns before the mobile branch, so networkType and typeLevel keep
                    // their earlier mobile values.
                    if (nis[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        typeName = "WIFI";
                        connected = true;
                        wifi = true;
                        return;
                    }
                    if (nis[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                        int subtype = nis[i].getSubtype();
                        // Subtypes past the last row have no entry. They reset networkType and the
                        // name but leave typeLevel unchanged.
                        if (subtype < typeMap.length) {
                            extraInfo = nis[i].getExtraInfo();// APN name
                            networkType = typeMap[subtype][0];
                            typeLevel = typeMap[subtype][1];
                            typeName = typeNames[networkType];
                        } else {
                            networkType = TYPE_UNKNOWN;
                            typeName = "UNKNOWN";
                        }
                    } else {
                        typeName = "UNKNOWN";
                    }
                    connected = true;
                    wifi = false;
                    return;
                }
            }
        }
        connected = false;
        wifi = false;
    }

    /**
     * A failed registration is swallowed and registered stays false. The state is still read once,
     * so the getters have values either way.
     */
    public static void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            App.getContext().getApplicationContext().registerReceiver(instance, intentFilter);
            registered = true;
        } catch (Exception e) {
            //nothing
        }

        updateNetworkState(App.getContext().getApplicationContext());
    }

    /**
     * Compares a generation with NETWORK_TYPE_CDMA, whose value 4 equals TYPE_3G, so this is true
     * on a connected 3G-generation network.
     */
    public static boolean is3G() {
        return isConnected2() && getNetworkType() == NetworkStateUtil.NETWORK_TYPE_CDMA;
    }

    /**
     * Only the 3G (4) and 4G (7) generations count here; 3.5G and 3G-3.5G do not.
     */
    public static boolean is3GOr4G() {
        boolean s3g = getNetworkType() == NetworkStateUtil.NETWORK_TYPE_CDMA ||
                getNetworkType() == NetworkStateUtil.TYPE_4G;

        return isConnected2() && s3g;
    }

    public static boolean is4G() {
        return isConnected2() && getNetworkType() == NetworkStateUtil.TYPE_4G;
    }


    /**
     * Under the override, the Wi-Fi flag stands in for connectivity.
     */
    public static boolean isConnected2() {
        if (overrideEnabled) {
            return wifi;
        } else {
            return connected;
        }
    }

    public static boolean isConnectedRaw() {
        return connected;
    }

    public static boolean isMobileConnected() {
        return isConnected2() && !isWifi();
    }

    /**
     * Without the override this rereads the system state synchronously before answering. With it,
     * the cached Wi-Fi flag is returned without a new reading.
     */
    public static boolean checkConnected() {
        if (overrideEnabled) {
            return wifi;
        } else {
            updateNetworkState(App.getContext().getApplicationContext());
            return connected;
        }
    }

    public static boolean isWifi() {
        return isConnected2() && wifi;
    }

    public static boolean isFastNetwork() {
        return isWifi() || is3GOr4G();
    }

    /**
     * Unregisters only if register succeeded, and resets the flag so a later register can
     * subscribe again.
     */
    public static void unregister() {
        if (registered) {
            try {
                App.getContext().getApplicationContext().unregisterReceiver(instance);
            } catch (Exception e) {
                //nothing
            }
            registered = false;
        }
    }

    private static Boolean overrideEnabled = false;

    public static void setOverrideEnabled(boolean enabled) {
        overrideEnabled = enabled;
    }

    @Override
    public final void onReceive(final Context context,
                                final Intent intent) {

        // The flags are captured before the reread so that an event is posted only when connected
        // or Wi-Fi changed. A change of mobile generation alone posts nothing.
        ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
            @Override
            public void run() {
                boolean lastConnected = connected;
                boolean lastWifi = wifi;

                updateNetworkState(context);

                if (lastConnected != connected || lastWifi != wifi) {
                    EventBus.getDefault().post(new PlaybackEvent.NetworkChangeEvent(connected, wifi));
                }
            }
        });
    }

}

