/*
 * Holds server hosts, CDN check values and request settings parsed from the config's "server"
 * block, plus three fallback hosts fixed at class load from system properties. parse keeps the
 * previous cdn1, cdn2, timeout and retry values when their keys are missing. Every other field is
 * reset to its parse default, so a later block without a key clears the earlier value.
 */
package com.melnodex.child.story.config;

import android.text.TextUtils;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

public class ServerConfig {
    private String cdn1Host = "";
    private String cdn2Host = "";
    private String duoHost = "";
    private String defIp1 = "";
    private String defIp2 = "";
    private String defIp3 = "";
    private String cdn1Check = "";
    private String cdn2Check = "";
    /**
     * Null until the first parse, unlike the other strings, which start as "".
     */
    private String duoCheck;
    private int checkType = 0;
    private int timeout = 8 * 1000;


    /**
     * Public and mutable; AppConfig.fetchDefaultConfig reads both fallback hosts from here. Set at
     * start by the system properties story.def.ip1/story.def.ip2.
     */
    public static String DEF_IP_1 = System.getProperty("story.def.ip1", "203.0.113.10");

    public static String DEF_IP_2 = System.getProperty("story.def.ip2", "203.0.113.11");

    public static String DEF_IP_3 = System.getProperty("story.def.ip3", "203.0.113.12");

    private int retry = 3;
    /**
     * The upload host (BcsUploader) that the server block names; when it names none, the system
     * property story.upload.host, read at each upload.
     */
    private String bcsDomain = "";
    /**
     * This initial value is returned only before any parse; after a parse without "bcs_cdn", the
     * parse default is returned instead.
     */
    private String bcsCdn = "media-cdn.example";
    private int deal302 = 1;

    public String getBcsCdn() {
        return bcsCdn;
    }

    public String getBcsDomain() {
        return TextUtils.isEmpty(bcsDomain) ? System.getProperty("story.upload.host", "bj.bcebos.com") : bcsDomain;
    }

    public String getCdn1Host() {
        return cdn1Host;
    }

    public String getCdn1Check() {
        return cdn1Check;
    }

    public String getCdn2Host() {
        return cdn2Host;
    }

    public String getCdn2Check() {
        return cdn2Check;
    }

    public int getCheckType() {
        return checkType;
    }

    public int getDeal302() {
        return deal302;
    }

    public String getDuoCheck() {
        return duoCheck;
    }

    public String getDefIp1() {
        return defIp1;
    }

    public String getDefIp2() {
        return defIp2;
    }

    public String getDefIp3() {
        return defIp3;
    }


    public String getDuoHost() {
        return duoHost;
    }

    public int getRetry() {
        return retry;
    }


    public int getTimeout() {
        return timeout;
    }

    public void parse(JSONObject jo) {
        if (null == jo) {
            return;
        }
        // Falls back to the current value, so an absent key keeps the previous host; cdn2, timeout
        // and retry below work the same way.
        this.cdn1Host = JsonUtil.getStringOrDefault(jo, "cdn1", cdn1Host);
        this.cdn2Host = JsonUtil.getStringOrDefault(jo, "cdn2", this.cdn2Host);
        this.timeout = JsonUtil.getInt(jo, "timeout", timeout);
        this.retry = JsonUtil.getInt(jo, "retry", retry);
        this.cdn1Check = JsonUtil.getStringOrDefault(jo, "cdn1check", "");
        this.cdn2Check = JsonUtil.getStringOrDefault(jo, "cdn2check", "");
        this.duoHost = JsonUtil.getStringOrDefault(jo, "duohost", "");
        this.duoCheck = JsonUtil.getStringOrDefault(jo, "duocheck", "");
        // checkType starts at 0 but becomes 1 after any parse that lacks "checktype".
        this.checkType = JsonUtil.getInt(jo, "checktype", 1); // 默认开启check

        this.defIp1 = JsonUtil.getStringOrDefault(jo, "defip1", "");
        this.defIp2 = JsonUtil.getStringOrDefault(jo, "defip2", "");
        this.defIp3 = JsonUtil.getStringOrDefault(jo, "defip3", "");
        this.bcsDomain = JsonUtil.getStringOrDefault(jo, "bcs_domain", "");
        this.bcsCdn = JsonUtil.getStringOrDefault(jo, "bcs_cdn", "media-cdn-backup.example");
        this.deal302 = JsonUtil.getInt(jo, "deal302", 1);
    }
}
