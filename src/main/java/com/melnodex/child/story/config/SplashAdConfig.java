/*
 * Holds the splash-ad settings parsed from the "splash" block of the ad config and decides, from
 * counters stored in Prefs, whether a splash should show. parse overwrites every scalar field with
 * its default when a key is missing. onlyButton and posIdList change only when their sub-block or
 * array is present. shouldShowSplash and isInOnlyButtonWindow read the parsed values at call time,
 * so they reflect the latest parse.
 */
package com.melnodex.child.story.config;

import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.common.base.util.Prefs;
import lib.common.core.utils.JsonUtil;

/**
 * Description:开屏广告的配置
 */
public class SplashAdConfig {
    private static final String SDK_APP_ID = "APP_ID_PLACEHOLDER";
    private static final String DEFAULT_POS_ID = "POS_ID_PLACEHOLDER";
    private static final int DEFAULT_DURATION = 5000;
    private static final String SDK_SLOT_ID_1 = "SLOT_ID_1_PLACEHOLDER";
    private static final String SDK_SLOT_ID_2 = "SLOT_ID_2_PLACEHOLDER";
    private static final String SDK_SLOT_ID_3 = "SLOT_ID_3_PLACEHOLDER";
    private static final String SDK_SLOT_ID_4 = "SLOT_ID_4_PLACEHOLDER";

    /**
     * 3 * 24 * 60 = 4320; it is also the value restored whenever "timeskip" is missing.
     */
    private static final int DEFAULT_TIME_SKIP = 3 * 24 * 60;

    private int timeSkip = DEFAULT_TIME_SKIP;

    private String posId;
    private int srcType;
    private int adDuration = DEFAULT_DURATION;
    /**
     * 自定义的广告地址
     */
    private String customAdUrl = "";

    private List<PosIdBean> posIdList = new ArrayList<>();

    /**
     * Filled from "silence" as an int, with a default of 1500.
     */
    private long silenceMs = 0;

    /**
     * Compared with the stored start count: the splash needs strictly more starts than this value.
     */
    private int skipAd = 0;

    /**
     * Minimum stored video-play count needed before the splash shows; the default is 100.
     */
    private int skipPercent = 100;

    /**
     * 是否启用开屏广告
     */
    private boolean enabled = false;

    /**
     * 每天开屏广告的次数
     */
    private int count = 1;

    /**
     * 是否开启防误点（跳过按钮区域也算在广告区域内）
     */
    private boolean clickGuard = false;

    /**
     * 仅剩跳过按钮的配置
     */
    private OnlyButtonConfig onlyButton = new OnlyButtonConfig();

    public String getCustomAdUrl() {
        return customAdUrl;
    }

    /**
     * 默认开屏的地址
     */
    private String defaultUrl = "";

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public int getAdDuration() {
        return adDuration;
    }

    public List<PosIdBean> getPosIdList() {
        return posIdList;
    }


    public String getPosId() {
        return posId;
    }

    public long getSilenceMs() {
        return silenceMs;
    }

    public int getSrcType() {
        return srcType;
    }

    public int getTimeSkip() {   return timeSkip; }

    public int getCount() {
        return count;
    }

    public boolean isEnable() {
        return enabled;
    }

    public boolean isClickGuardOpen() {
        return clickGuard;
    }

    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        adDuration = JsonUtil.getInt(jsonObject, "dur", DEFAULT_DURATION);
        enabled = JsonUtil.getInt(jsonObject, "enable", 0) == 1;
        count = JsonUtil.getInt(jsonObject, "count", 1);
        clickGuard = JsonUtil.getInt(jsonObject, "clickguard", 0) == 1;
        posId = JsonUtil.getStringOrDefault(jsonObject, "posid", DEFAULT_POS_ID);
        srcType = JsonUtil.getInt(jsonObject, "srctype", AdSrcType.BAIDU.getValue());

        timeSkip = JsonUtil.getInt(jsonObject, "timeskip", DEFAULT_TIME_SKIP);

        JSONObject onlyButtonObj = JsonUtil.getJSONObject(jsonObject, "onlybtn");
        if (onlyButtonObj != null) {
            // Once "onlybtn" is present, any key missing from it sets enabled to false and the
            // hours to 0 and 24.
            onlyButton.enabled = JsonUtil.getInt(onlyButtonObj, "enable", 0) == 1;
            onlyButton.startHour = JsonUtil.getInt(onlyButtonObj, "start", 0);
            onlyButton.endHour = JsonUtil.getInt(onlyButtonObj, "end", 24);
        }

        customAdUrl = JsonUtil.getStringOrDefault(jsonObject, "customad", "");
        silenceMs = JsonUtil.getInt(jsonObject, "silence", 1500);

        skipAd = JsonUtil.getInt(jsonObject, "skipad", 0);
        skipPercent = JsonUtil.getInt(jsonObject, "skip", 100);

        JSONArray nJsonArray = JsonUtil.getJSONArray(jsonObject, "ext");
        if (nJsonArray != null) {
            // Replaces the list as a whole via Gson; without "ext" the previous list stays.
            posIdList = GsonHelper.getGson().fromJson(nJsonArray.toString(), new TypeToken<List<PosIdBean>>() {
            }.getType());
        }

        defaultUrl = JsonUtil.getStringOrDefault(jsonObject, "defaultUrl", "");
    }


    public boolean isInOnlyButtonWindow() {
        boolean display = false;

        if (onlyButton != null && onlyButton.enabled) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            // Both ends are inclusive: start 22 and end 23 match 22:xx and 23:xx; since
            // HOUR_OF_DAY runs from 0 to 23, an end of 24 covers the rest of the day.
            if (hour >= onlyButton.startHour && hour <= onlyButton.endHour) {
                display = true;
            }
        }

        return display;
    }

    public boolean shouldShowSplash() {
        // The start count is read with a default of 1, so with the default skipAd of 0 the start
        // condition passes when nothing has been stored yet.
        int startTimes = Prefs.getInt("key_start_app_times", 1);
        int videoPlayTimes = Prefs.getInt("key_video_play_times", 0);

        // The report is sent whenever the splash is enabled and past the start threshold; its
        // second argument tells whether the play-count condition also holds.
        if (enabled && startTimes > skipAd) {
            // 针对设置“跳过广告”的情况
            EventReporter.reportSkipAd(true, videoPlayTimes >= skipPercent);
        }

        // All three conditions must hold. With skipAd 0 and skipPercent 100, startTimes 1 and 40
        // plays gives false, while 100 plays gives true if the splash is enabled.
        return !(videoPlayTimes < skipPercent) && enabled && startTimes > skipAd;
    }


    public static class OnlyButtonConfig {
        private boolean enabled = true;
        private int startHour = 0;
        private int endHour = 24;
    }
}
