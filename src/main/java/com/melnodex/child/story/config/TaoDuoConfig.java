/*
 * Holds a title and a web page address parsed from the "taodd" block; getWebUrl falls back to the
 * built-in address whenever the stored one is empty, and parse also stores that address when
 * "weburl" is missing.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

public class TaoDuoConfig {
    private String title = "淘多多";
    private String webUrl = "";
    private String defaultWebUrl = "https://cpu.baidu.com/1042/CPU_APP_ID_PLACEHOLDER?chk=1";

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return StringUtils.isEmpty(webUrl) ? defaultWebUrl : webUrl;
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }

        this.webUrl = JsonUtil.getStringOrDefault(json, "weburl", defaultWebUrl);
        this.title = JsonUtil.getStringOrDefault(json, "title", "淘多多");
    }

}
