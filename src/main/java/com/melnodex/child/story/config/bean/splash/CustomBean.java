/*
 * Decides whether a display rule read from JSON through Gson's SerializedName keys applies right
 * now, by checking the app build, the current time and the build's channel. canShowAd checks the
 * version bounds first, then the optional time window, then the optional channel exclusion list,
 * and returns false at the first check that fails.
 */
package com.melnodex.child.story.config.bean.splash;

import com.melnodex.child.story.config.AppConfig;
import com.google.gson.annotations.SerializedName;

import lib.base.common.time.DateTime;
import lib.common.core.text.TextUtil;

public class CustomBean {
    @SerializedName("start_ver")
    private int startVer = 0;//起始生效版本号，0表示从0版本号开始N表示从N版本号开始

    /**
     * In canShowAd only 0 turns off the upper bound; any other value, 9999 included, is compared
     * as an ordinary number.
     */
    @SerializedName("end_ver")
    private int endVer = 9999;//结束生效版本号，0表示没有上限，9999表示没有上限,N表示大于N版本失效，

    @SerializedName("start_time")
    private String startTime;//起始生效时间

    @SerializedName("end_time")
    private String endTime;//结束生效時間

    @SerializedName("disable_src")
    private String disableSrc;

    /**
     * Version bounds are inclusive: with startVer 100 and endVer 110, builds 100 through 110 pass
     * and build 111 fails.
     */
    public boolean canShowAd() {
        if (AppConfig.VERSION < startVer) {
            return false;
        }
        if (endVer != 0 && AppConfig.VERSION > endVer) {
            return false;
        }

        DateTime current = new DateTime();
        // A null or empty time skips that bound, so a rule with neither time set is limited only
        // by version and channel.
        if (!TextUtil.isEmpty(startTime)) {
            if (new DateTime(startTime).after(current)) {
                return false;
            }
        }
        if (!TextUtil.isEmpty(endTime)) {
            if (new DateTime(endTime).before(current)) {
                return false;
            }
        }
        // With no disable list every channel passes; with one, the result is the inverse of
        // AccessHelper.isInPipeList for the build's channel.
        if (!TextUtil.isEmpty(disableSrc)) {
            return !com.melnodex.child.story.access.AccessHelper.isInPipeList(AppConfig.UMENG_CHANNEL, disableSrc);
        } else {
            return true;
        }
    }

    public String getDisableSrc() {
        return disableSrc;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getEndVer() {
        return endVer;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStartVer() {
        return startVer;
    }

    public void setDisableSrc(String disableSrc) {
        this.disableSrc = disableSrc;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndVer(int endVer) {
        this.endVer = endVer;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartVer(int startVer) {
        this.startVer = startVer;
    }

    public CustomBean(int startVer, int endVer, String startTime, String endTime, String disableSrc) {
        this.startVer = startVer;
        this.endVer = endVer;
        this.startTime = startTime;
        this.endTime = endTime;
        this.disableSrc = disableSrc;
    }

    /**
     * A no-arg constructor lets Gson keep the field defaults, startVer 0 and endVer 9999, for keys
     * missing from the JSON.
     */
    public CustomBean() {
    }
}
