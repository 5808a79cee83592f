// Stand-in for the Youku cloud player SDK's device values (com.youku.cloud.utils.DeviceInfo), put
// in its ad requests: the screen from the system metrics; no device ids are read here, so those
// are empty.
package com.youku.cloud.utils;

import android.content.res.Resources;

public class DeviceInfo {

    public static String getBT() {
        return "phone";
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float getDprm() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static String getNetType() {
        return "";
    }

    public static String getNetworktype() {
        return "";
    }

    public static String getAndroidId() {
        return "";
    }

    public static String getGUID() {
        return "";
    }

    public static String getMac() {
        return "";
    }

    public static String getIMEI() {
        return "";
    }

    public static String getOperator() {
        return "";
    }
}
