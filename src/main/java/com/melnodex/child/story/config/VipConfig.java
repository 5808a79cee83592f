/*
 * Holds VIP and payment settings parsed from the "vip" block: on/off values that are true only
 * when their key is 1, a study type number, and payment page addresses. Each parse rewrites every
 * field, so keys missing from a later block reset the switches to false and the addresses to "". A
 * null block changes nothing. getPayAlbumUrl and getAlbumPayUrl both return the same album
 * address.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

public class VipConfig {
    private boolean enabled = false;
    private boolean videoSide = false;
    private boolean videoTitle = false;

    private boolean study = false;
    private int studyType = 0;

    private String payUrl = "";

    private String payVipUrl = "";
    private String payCoinUrl = "";
    private String payAlbumUrl = "";
    private String payStudyUrl = "";

    private boolean byDid = false;

    public String getPayAlbumUrl() {
        return payAlbumUrl;
    }

    public String getPayCoinUrl() {
        return payCoinUrl;
    }

    public String getAlbumPayUrl() {
        return payAlbumUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getPayVipUrl() {
        return payVipUrl;
    }

    public int getStudyType() {
        return studyType;
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }

        this.enabled = (JsonUtil.getInt(json, "enable", 0) == 1);
        this.videoSide = (JsonUtil.getInt(json, "videoside", 0) == 1);
        this.videoTitle = (JsonUtil.getInt(json, "videotitle", 0) == 1);
        this.study = JsonUtil.getInt(json, "study", 0) == 1;
        // studytype is kept as the raw int and is 0 when missing.
        this.studyType = JsonUtil.getInt(json, "studytype", 0);

        // An absent address becomes "" rather than keeping an earlier one.
        this.payUrl = JsonUtil.getStringOrDefault(json, "payurl", "");
        this.payVipUrl = JsonUtil.getStringOrDefault(json, "payvipurl", "");
        this.payCoinUrl = JsonUtil.getStringOrDefault(json, "paycoinurl", "");
        this.payAlbumUrl = JsonUtil.getStringOrDefault(json, "payalbumurl", "");
        this.payStudyUrl = JsonUtil.getStringOrDefault(json, "paystudyurl", "");
        this.byDid = JsonUtil.getInt(json, "bydid", 0) == 1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVideoSide() {
        return videoSide;
    }

    public boolean isStudy() {
        return study;
    }

    public boolean isVideoTitle() {
        return videoTitle;
    }

    public boolean isPayFlowDisabled() {
        return false;
    }
}
