/*
 * Decides, from a JSON switch and a "|"-separated channel list, whether the build's channel is
 * allowed.
 */
package com.melnodex.child.story.config;

import java.util.HashSet;

import org.json.JSONObject;

import com.melnodex.child.story.config.AppConfig;

import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

public class UmengBlacklist {

    private boolean enabled = false;
    private HashSet<String> blacklist = new HashSet<>();

    public boolean isAllowedForChannel() {
        // While disabled, every channel is refused. Once enabled, an empty channel or a channel
        // not in the list is allowed.
        if (!enabled) {
            return false;
        }
        return StringUtils.isEmpty(AppConfig.UMENG_CHANNEL) || !blacklist.contains(AppConfig.UMENG_CHANNEL);
    }

    public void loadFromJson(JSONObject jo) {
        if (jo == null) return;

        // The feature is on only when "enable" equals 1.
        enabled = 1 == JsonUtil.getInt(jo, "enable", 0);
        String blacklistStr = JsonUtil.getString(jo, "blacklist", "");
        if (!StringUtils.isEmpty(blacklistStr)) {
            String[] channels = blacklistStr.split("\\|");
            if (channels != null) {
                // Entries are added to the existing set and never removed, so channels from
                // earlier loads stay blocked. Matching is exact and case-sensitive.
                for (String c : channels) {
                    blacklist.add(c);
                }
            }
        }
    }

}
