package com.melnodex.common.util;

import common.lib.core.util.NetUtil;

/**
 * The state of the active network connection, as {@link NetUtil} gives it.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isAvailable() {
        return NetUtil.isNetworkAvailable();
    }

    public static boolean isMobile() {
        return NetUtil.isMobile();
    }

    /**
     * Same answer as isMobile.
     */
    public static boolean isMobileNetwork() {
        return NetUtil.isMobile();
    }
}
