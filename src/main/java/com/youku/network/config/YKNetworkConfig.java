/*
 * Picks the HTTP stack for a URL and reads a configurable response-length limit. Outside the main
 * process every URL goes to OKHTTP. Inside it, an empty URL gets the default, and a URL with an
 * explicit port other than 80 goes to OKHTTP. Only hosts approved by NetworkHelper go to
 * NETWORKSDK. Whether this is the main process is looked up once and cached.
 */
package com.youku.network.config;

import android.text.TextUtils;

import com.taobao.orange.OrangeConfig;
import lib.common.base.log.Logger;
import com.youku.httpcommunication.NetworkHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class YKNetworkConfig {
    private static boolean mainProcess;
    private static YKNetworkConfig$CallType defaultCallType;
    /**
     * Volatile for the double-checked locking in isMainProcess: mainProcess is written before this
     * flag, so a thread that sees true also sees the cached answer.
     */
    private static volatile boolean mainProcessChecked;

    private static boolean isMainProcess() {
        if (!mainProcessChecked) {
            synchronized (YKNetworkConfig.class) {
                if (!mainProcessChecked) {
                    mainProcess = NetworkHelper.isMainProcess();
                    mainProcessChecked = true;
                }
            }
        }
        return mainProcess;
    }

    public static YKNetworkConfig$CallType getCallType(String url) {
        // Logs the cached field directly, which still reads false before isMainProcess has run
        // once.
        Logger.debug("YKNetwork", "isMainProcess---" + mainProcess + "--url--:" + url);
        if (!YKNetworkConfig.isMainProcess()) {
            return YKNetworkConfig$CallType.OKHTTP;
        }
        if (TextUtils.isEmpty(url)) return defaultCallType;
        if (YKNetworkConfig.hasCustomPort(url)) {
            return YKNetworkConfig$CallType.OKHTTP;
        }
        if (!YKNetworkConfig.isNetworkSdkHost(url)) return defaultCallType;
        return YKNetworkConfig$CallType.NETWORKSDK;
    }

    private static boolean isNetworkSdkHost(String url) {
        boolean result;
        try {
            result = NetworkHelper.shouldUseNetworkSdk(new URL(url).getHost());
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static boolean hasCustomPort(String url) {
        try {
            int port = new URL(url).getPort();
            return port != -1 && port != 80;
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static long getOkhttpLengthLimit() {
        long limit = -1;
        try {
            String value = OrangeConfig.getInstance().getConfig("network_config", "okhttp_length_limit", "-1");
            // A non-numeric config value throws NumberFormatException, which is caught below, so
            // the result stays -1.
            limit = Long.parseLong(value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return limit;
    }

    public static boolean exceedsLengthLimit(long length, long limit) {
        // A limit of -1 means no limit; for example length 5000 against limit 4096 exceeds it,
        // while any length against -1 never does.
        return limit != -1 && length > limit;
    }

    static {
        defaultCallType = YKNetworkConfig$CallType.OKHTTP;
        mainProcessChecked = false;
    }
}
