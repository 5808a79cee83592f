/*
 * Holds the app IDs for three ad networks. Each ID starts at its default and is replaced by
 * loadFromJson.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import com.melnodex.child.story.ad.data.AdSrcType;

import lib.common.core.utils.JsonUtil;

public class AdPlatformIds {

    private static final String DEFAULT_BAIDU_ID = "YOUR_BAIDU_APP_ID";
    private static final String DEFAULT_GDT_ID = "YOUR_GDT_APP_ID";
    private static final String DEFAULT_TOUTIAO_ID = "YOUR_TOUTIAO_APP_ID";
    private String baiduId = DEFAULT_BAIDU_ID;
    private String gdtId = DEFAULT_GDT_ID;
    private String toutiaoId = DEFAULT_TOUTIAO_ID;

    public String getBaiduId() {
        return baiduId;
    }

    public String getGdtId() {
        return gdtId;
    }

    public String getToutiaoId() {
        return toutiaoId;
    }

    public void loadFromJson(JSONObject jo) {
        if (jo == null) return;

        // Each key is the numeric value of an AdSrcType written as a string. Every call reassigns
        // all three fields and passes the default as the fallback.
        baiduId = JsonUtil.getString(jo, AdSrcType.BAIDU.getValue() + "", DEFAULT_BAIDU_ID);
        gdtId = JsonUtil.getString(jo, AdSrcType.GDT.getValue() + "", DEFAULT_GDT_ID);
        toutiaoId = JsonUtil.getString(jo, AdSrcType.TOUTIAO.getValue() + "", DEFAULT_TOUTIAO_ID);
    }
}
