/*
 * Holds share settings parsed from the config's "share" block: four on/off values, each true only
 * when its key is 1, and the title, description and link of shared content. Each parse rewrites
 * every field, so keys absent from a later block reset to false or "". A null block leaves
 * everything as it was.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

public class ShareConfig {
    private boolean customSdd = false;
    private boolean wxappCustom = false;
    private boolean wxappEnable = false;
    //推荐动画
    private boolean recCartoon = false;
    // 分享的标题、文字和链接
    private String title = "";
    private String desc = "";
    private String link = "";

    public void parse(JSONObject jo) {
        if (null == jo) {
            return;
        }
        this.customSdd = (JsonUtil.getInt(jo, "customsdd", 0) == 1);
        this.wxappCustom = (JsonUtil.getInt(jo, "wxapp_custom", 0) == 1);
        this.wxappEnable = (JsonUtil.getInt(jo, "wxapp_enable", 0) == 1);
        this.recCartoon = (JsonUtil.getInt(jo, "reccartoon", 0) == 1);
        this.title = JsonUtil.getString(jo, "title", "");
        this.desc = JsonUtil.getString(jo, "desc", "");
        this.link = JsonUtil.getString(jo, "link", "");
    }


    public boolean isCustomSdd() {
        return this.customSdd;
    }


    public boolean isWxappCustom() {
        return this.wxappCustom;
    }

    public boolean isRecCartoon() {
        return recCartoon;
    }


    public boolean isWxappEnable() {
        return this.wxappEnable;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}
