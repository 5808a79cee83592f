/*
 * Holds the welcome-title theme parsed from the "skin" block, plus a fallback title that other
 * code sets directly; getValidWelcomeTitle returns the parsed theme only while its isAvailable
 * check passes, and otherwise null.
 */
package com.melnodex.child.story.config;

import com.melnodex.child.story.data.ThemeConfig;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

public class SkinConfig {
    private ThemeConfig welcomeTitle = null;

    private ThemeConfig fallbackTitle = null;

    public ThemeConfig getFallbackTitle() {
        return fallbackTitle;
    }

    public ThemeConfig getValidWelcomeTitle() {
        if (welcomeTitle != null && welcomeTitle.isAvailable()) {
            return welcomeTitle;
        }
        return null;
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONObject jsonObject = JsonUtil.getJSONObject(json, "weltitle");
        if (jsonObject != null) {
            try {
                // If parsing throws, or "weltitle" is absent, the previous welcomeTitle stays.
                welcomeTitle = ThemeConfig.parse(jsonObject);
            } catch (Exception e) {

            }
        }
    }

    public void setFallbackTitle(ThemeConfig fallbackTitle) {
        this.fallbackTitle = fallbackTitle;
    }
}
