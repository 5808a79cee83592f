/*
 * Holds two settings from the "videoplay" block: whether "dplayyk" is 1, which
 * AppConfig.isVideoPlayEnabled reads, and a player type defaulting to PLAYER_ALI that is kept
 * apart from AppConfig.PLAYER_TYPE.
 */
package com.melnodex.child.story.config;

import org.json.JSONObject;

import lib.common.core.utils.JsonUtil;

public class VideoPlayConfig {
    private boolean useYkPlayer = false;

    //2: ali，1:duo duo
    private int playerType;

    public int getPlayerType() {
        return playerType;
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }

        this.useYkPlayer = JsonUtil.getInt(json, "dplayyk", 0) == 1;
        this.playerType = JsonUtil.getInt(json, "playertype", AppConfig.PLAYER_ALI);

    }

    public boolean isUseYkPlayer() {
        return useYkPlayer;
    }

}
