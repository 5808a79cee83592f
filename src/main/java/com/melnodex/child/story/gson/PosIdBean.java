/*
 * Describes one ad placement: its app id, source type code and placement id, plus tuning numbers
 * for failures, priority, retries, ad type, reward and reload. Gson reads priority from the JSON
 * key p and maxRetry from the key retry; the other fields use their own names. The field
 * initializers supply defaults that the constructors keep unless they set a field themselves.
 */
package com.melnodex.child.story.gson;

import com.google.gson.annotations.SerializedName;

import com.melnodex.child.story.ad.data.AdSrcType;

public class PosIdBean {
    private String appid;   // 此广告信息的appid
    private int srctype;    // 广告sdk的类型
    private String posid;   // placeid
    private int fail = 5;
    @SerializedName("p")
    private int priority = 1;
    private int failreset = 60;
    @SerializedName("retry")
    private int maxRetry = 3;
    private int adtype = 2;
    private int reward = 10;
    private int reload = 5;

    public PosIdBean() {
    }

    /**
     * Sets posid, srctype, failreset and reward; appid stays null and the other fields keep their
     * initializer values.
     */
    public PosIdBean(String posId,int srcType,int failTime,int rewardTime){
        this.posid = posId;
        this.srctype = srcType;
        this.failreset = failTime;
        this.reward = rewardTime;
    }

    /**
     * AdBean uses this constructor for its default native entry. Fail, priority, failreset and the
     * rest keep their initializers until a setter changes them.
     */
    public PosIdBean(String appid, String posId, int srcType) {
        this.appid = appid;
        this.posid = posId;
        this.srctype = srcType;
    }

    public int getAdtype() {
        return adtype;
    }

    public String getAppid() {
        return appid;
    }

    public int getFail() {
        return fail;
    }

    public int getFailreset() {
        return failreset;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public String getPosid() {
        return posid;
    }

    public int getPriority() {
        return priority;
    }

    public int getReload() {
        return reload;
    }

    public int getReward() {
        return reward;
    }

    /**
     * Maps the raw srctype code through AdSrcType.fromValue, while getSrctype returns the raw
     * code.
     */
    public AdSrcType getSrcType() {
        return AdSrcType.fromValue(this.srctype);
    }

    public int getSrctype() {
        return srctype;
    }

    /**
     * 广告展示类型
     */
    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public void setFailreset(int failreset) {
        this.failreset = failreset;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setReload(int reload) {
        this.reload = reload;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }
}
