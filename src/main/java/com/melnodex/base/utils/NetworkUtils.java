package com.melnodex.base.utils;

import common.lib.core.util.NetUtil;

/**
 * The state of the active network connection, as {@link NetUtil} gives it.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        return NetUtil.isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        // The same NetUtil call as isNetworkAvailable, so both always agree.
        return NetUtil.isNetworkAvailable();
    }

    public static boolean isMobileNetwork() {
        return NetUtil.isMobile();
    }
}
