/*
 * Holds two game-banner switches read from a JSON block: the banner is shown unless
 * "gameshowbanner" is something other than 1, and it is closable only when "gamebannerclosable" is
 * 1; a null block changes neither.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

/**
 * 游戏横幅Banner
 */
public class GameBannerConfig {

    private boolean showGameBanner = true;
    private boolean gameBannerClosable = false;

    public void parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        showGameBanner = (JsonUtil.getInt(jsonObject, "gameshowbanner", 1) == 1);
        gameBannerClosable = (JsonUtil.getInt(jsonObject, "gamebannerclosable", 0) == 1);
    }

    public boolean isGameBannerClosable() {
        return gameBannerClosable;
    }

    public boolean isGameBannerShown() {
        return showGameBanner;
    }


}
