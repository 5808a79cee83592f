/*
 * Holds a theme: a welcome image, several colours, a title style and a light-theme flag. It also
 * carries the version, time and channel bounds that decide when the theme applies. parse builds an
 * instance from JSON and returns null when there is no welcome image. Callers then check
 * isAvailable before using the getters. The colours are stored as the ints produced by
 * Color.parseColor.
 */
package com.melnodex.child.story.data;

import android.graphics.Color;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.util.StartAdConfig;

import org.json.JSONObject;

import lib.base.common.time.DateTime;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

public class ThemeConfig {
    private String welcomeImage;
    /**
     * Colours stay 0 (fully transparent black) unless parse sets them.
     */
    private int gradeColor = 0;
    private int navNormalColor = 0;
    private int navSelectColor = 0;
    private int appTitleStyle = 0;
    private int taoColor = 0;
    /**
     * True only for an instance made with the no-arg constructor. parse always overwrites it, and
     * it defaults to false when the key is absent.
     */
    private boolean lightTheme = true;

    /**
     * An empty string means that bound is not applied.
     */
    private String startVersion = "";
    private String endVersion = "";
    private String startTime = "";
    private String endTime = "";
    private String disableSrc = "";

    public ThemeConfig() {
        this.welcomeImage = "";
    }

    /**
     * Returns null when "welimg" is missing or empty, so every caller must null-check. The colour
     * fields use hex defaults when absent, but a malformed colour string makes Color.parseColor
     * throw IllegalArgumentException, and that escapes this method.
     */
    public static ThemeConfig parse(JSONObject json) {
        ThemeConfig config = new ThemeConfig();
        config.welcomeImage = JsonUtil.getString(json, "welimg", "");
        if (StringUtils.isEmpty(config.welcomeImage))
            return null;
        config.gradeColor = Color.parseColor(JsonUtil.getString(json, "grade", "#00d3de"));
        config.navNormalColor = Color.parseColor(JsonUtil.getString(json, "navnormal", "#5d646f"));
        config.navSelectColor = Color.parseColor(JsonUtil.getString(json, "navselect", "#00d3de"));
        config.appTitleStyle = JsonUtil.getInt(json, "apptitle", 0);
        config.taoColor = Color.parseColor(JsonUtil.getString(json, "taocolor", "#00d3de"));
        // Reads the key "lighthheme" exactly as spelled. Only the value 1 turns the light theme
        // on, so missing, 0 or 2 all give false.
        config.lightTheme = JsonUtil.getInt(json, "lighthheme", 0) == 1;
        config.startVersion = JsonUtil.getString(json, "start_ver", "");
        config.endVersion = JsonUtil.getString(json, "end_ver", "");
        config.startTime = JsonUtil.getString(json, "start_time", "");
        config.endTime = JsonUtil.getString(json, "end_time", "");
        config.disableSrc = JsonUtil.getString(json, "disable_src", "");
        return config;
    }

    public int getAppTitleStyle() {
        return appTitleStyle;
    }

    public int getGradeColor() {
        return gradeColor;
    }

    public int getNavNormalColor() {
        return navNormalColor;
    }

    public int getNavSelectColor() {
        return navSelectColor;
    }

    public boolean isLightTheme() {
        return lightTheme;
    }

    public int getTaoColor() {
        return taoColor;
    }

    public String getWelcomeImage() {
        return welcomeImage;
    }

    /**
     * Each bound applies only when it is non-empty. Version codes are compared as numbers, so "9"
     * sorts before "10". The time bounds are checked against the current moment. The theme is also
     * off when the channel appears in disableSrc.
     */
    public boolean isAvailable() {
        // Rejected when compareVersion ranks startVersion above the app's VERSION_CODE.
        if (!StringUtils.isEmpty(startVersion) && StartAdConfig.compareVersion(startVersion, AppConfig.VERSION_CODE) > 0)
            return false;
        // Rejected when compareVersion ranks endVersion below the app's VERSION_CODE.
        if (!StringUtils.isEmpty(endVersion) && StartAdConfig.compareVersion(endVersion, AppConfig.VERSION_CODE) < 0)
            return false;
        // Captured once, so both time checks compare against the same moment.
        DateTime now = new DateTime();
        // Rejected when the parsed start moment is still after now.
        if (!StringUtils.isEmpty(startTime) && new DateTime(startTime).after(now))
            return false;
        // Rejected when the parsed end moment is already before now.
        if (!StringUtils.isEmpty(endTime) && new DateTime(endTime).before(now))
            return false;
        // Rejected when AccessHelper.isInPipeList finds the app's channel in disableSrc.
        if (!StringUtils.isEmpty(disableSrc) && AccessHelper.isInPipeList(AppConfig.UMENG_CHANNEL, disableSrc))
            return false;
        return true;
    }
}
