/*
 * Decides whether each ad type may show on a first install, unlocking it once enough time has
 * passed between a stored first server time and a later one. parseTimestamp or saveTimestamp feeds
 * server times in. The first saved value becomes the persistent first time, and later ones go into
 * the in-memory serverTimestamp. Each shouldShow method passes its preference key and configured
 * timeskip to shouldShowAd. shouldShowAd stores an unlock flag, so once the check passes it keeps
 * passing. Until a later timestamp arrives in the running process, any locked ad type reports
 * false.
 */
package com.melnodex.child.story.ui.util;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.util.AppInstallUtils;

import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

public class AdTimeManager {
    private static final String TAG = "i";
    private static final String KEY_ENABLE_SPLASH = "SP_AD_TIME_ENABLE_SPLASH";
    private static final String KEY_ENABLE_BANNER = "SP_AD_TIME_ENABLE_BANNER";
    private static final String KEY_ENABLE_NATIVE = "SP_AD_TIME_ENABLE_NATIVE";
    private static final String KEY_ENABLE_GAME = "SP_AD_TIME_ENABLE_GAME";
    private static final String KEY_ENABLE_VSPLASH = "SP_AD_TIME_ENABLE_VSPLASH";
    private static final String KEY_FIRST_TIME = "SP_AD_TIME_FIRST_TIME";
    /**
     * Held only in memory, so it is 0 after a process restart until saveTimestamp runs again with
     * a first time already stored.
     */
    private static long serverTimestamp = 0;

    private static boolean shouldShowAd(String key, int timeskip) {
        if (!AppInstallUtils.isFirstInstall()) {
            return true;
        }
        if (Prefs.getBoolean(key, false)) {
            //已解锁广告，无需再判断
            return true;
        }
        if (timeskip == 0) {
            //若时长为0则直接显示广告
            return true;
        }
        long firstTime = Prefs.getLong(KEY_FIRST_TIME, 0);
        if (serverTimestamp <= 0 || firstTime <= 0) {
            return false;
        }
        // The time difference is divided by 60 and compared with timeskip. For example, first 1000
        // and server 4600 give 3600 / 60 = 60, which unlocks a timeskip of 30 but not one of 90.
        boolean unlock = (serverTimestamp - firstTime) / 60 >= timeskip;
        if (unlock) {
            Prefs.putBoolean(key, true);
        }
        return unlock;
    }

    public static boolean shouldShowBannerAd() {
        return shouldShowAd(KEY_ENABLE_BANNER, AppConfig.BANNER_AD_CONF.getTimeskip());
    }

    public static boolean shouldShowGameAd() {
        return shouldShowAd(KEY_ENABLE_GAME, AppConfig.GAME_BANNER.getTimeskip());
    }

    public static boolean shouldShowNativeAd() {
        return shouldShowAd(KEY_ENABLE_NATIVE, AppConfig.NATIVE_AD_CONF.getTimeskip());
    }

    public static boolean shouldShowSplashAd() {
        return shouldShowAd(KEY_ENABLE_SPLASH, AppConfig.SPLASH_AD_CONF.getTimeSkip());
    }

    public static boolean shouldShowVSplashAd() {
        return shouldShowAd(KEY_ENABLE_VSPLASH, AppConfig.VSPLASH_AD_CONF_NEW.getTimeskip());
    }

    /**
     * If "time" is missing, no state changes, and any exception while reading it is swallowed.
     */
    public static void parseTimestamp(JSONObject response) {
        try {
            if (response.has("time")) {
                long time = JsonUtil.getLong(response, "time", 0);
                saveTimestamp(time);
            }
        } catch (Exception ignore) {

        }
    }

    public static void saveTimestamp(long time) {
        Logger.debug(TAG, "savaTimestamp second: " + time);
        if (!AppInstallUtils.isFirstInstall()) {
            //非安装不存时长
            return;
        }
        //全部广告已解锁时不再记录
        if (Prefs.getBoolean(KEY_ENABLE_SPLASH, false)
                && Prefs.getBoolean(KEY_ENABLE_BANNER, false)
                && Prefs.getBoolean(KEY_ENABLE_NATIVE, false)
                && Prefs.getBoolean(KEY_ENABLE_GAME, false)
                && Prefs.getBoolean(KEY_ENABLE_VSPLASH, false)
        ) {
            return;
        }
        long firstTime = Prefs.getLong(KEY_FIRST_TIME, 0);
        Logger.debug(TAG, "savaTimestamp  firstTime: " + firstTime);
        // A stored value of 0 or less counts as unset, so the next call stores the first time
        // again instead of setting serverTimestamp.
        if (firstTime <= 0) {
            Prefs.putLong(KEY_FIRST_TIME, time);
        } else {
            serverTimestamp = time;
        }
    }

}
