/*
 * Holds one ad placement entry: app and position ids, a numeric source type, priority, and retry
 * and failure settings. It is filled from JSON through Gson, or built directly with the
 * three-argument constructor. Because a no-argument constructor exists, Gson runs it, so keys
 * missing from the JSON keep the declared defaults.
 */
package com.melnodex.child.story.config.bean;

import com.melnodex.child.story.ad.data.AdSrcType;
import com.google.gson.annotations.SerializedName;

public class PosIdBean {

    public PosIdBean() {
    }

    /**
     * Sets only the ids and source type; priority, retry count and the other fields keep their
     * declared defaults.
     */
    public PosIdBean(String appId, String posId, int srcType) {
        this.appid = appId;
        this.posid = posId;
        this.srctype = srcType;
    }

    private String appid;
    private String posid;

    /**
     * Read from the JSON key "p" instead of the field name; stays 1 when the key is absent.
     */
    @SerializedName("p")
    private int priority = 1;
    private int srctype;

    private String customad;

    private int failreset = 60;
    /**
     * Mapped to the JSON key "retry"; stays 3 when absent.
     */
    @SerializedName("retry")
    private int maxRetry = 3;
    private int fail;

    private int vipshow = 0;

    public int getVipshow() {
        return vipshow;
    }

    public void setVipshow(int vipshow) {
        this.vipshow = vipshow;
    }

    public int getSrctype() {
        return srctype;
    }
    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPosid() {
        return posid;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getFailreset() {
        return failreset;
    }

    public void setFailreset(int failreset) {
        this.failreset = failreset;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public int getFail() {
        return fail;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public String getCustomad() {
        return customad;
    }

    public void setCustomad(String customad) {
        this.customad = customad;
    }



    /**
     * Converts the stored int through AdSrcType.fromValue on every call, so the field itself stays
     * a plain int that maps straight from JSON.
     */
    public AdSrcType getSrcType() {
        return AdSrcType.fromValue(srctype);
    }
}
