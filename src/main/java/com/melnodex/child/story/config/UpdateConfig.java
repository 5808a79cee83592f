/*
 * Holds the app-update notice settings from the "updatev1" block on top of the base loader it
 * extends, and decides through needUpdate whether to offer the online version. needUpdate checks
 * the running AppConfig.VERSION against the online version and the startver/endver range. It then
 * checks for a version dismissed through saveNotifiedVer. Last comes the channel whitelist or,
 * when there is none, the base class's channel check.
 */
package com.melnodex.child.story.config;

import java.util.HashSet;

import org.json.JSONObject;

import com.melnodex.child.story.config.AppConfig;

import lib.common.base.util.Prefs;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

public class UpdateConfig extends UmengBlacklist {
    private int onlineVer = 0;
    // 更新提示按钮的显示： >1 强制更新; < 1 手动更新
    private int force = 0;
    private int startVer = 0;
    private int endVer = 0;
    /**
     * Entries from "wlist" are added on each load and never removed, so repeated loads accumulate
     * channels.
     */
    private HashSet<String> whiteList = new HashSet();

    @Override
    public void loadFromJson(JSONObject jo) {
        if (null == jo) {
            return;
        }
        super.loadFromJson(jo);
        onlineVer = JsonUtil.getInt(jo, "onlinever", 0);
        startVer = JsonUtil.getInt(jo, "startver", 0);
        endVer = JsonUtil.getInt(jo, "endver", 0);
        force = JsonUtil.getInt(jo, "force", 0);

        String strWhiteList = JsonUtil.getStringOrDefault(jo, "wlist", "");
        if (!StringUtils.isEmpty(strWhiteList)) {
            String[] arrWhiteList = strWhiteList.split("\\|");
            if (null != arrWhiteList) {
                for (String tmp : arrWhiteList) {
                    whiteList.add(tmp);
                }
            }
        }
    }


    public boolean isForce() {
        // A force of exactly 1 makes both isForce and isOptional false.
        return (force > 1);
    }


    public boolean isOptional() {
        return force < 1;
    }



    public void saveNotifiedVer() {
        // needUpdate then returns false until onlineVer rises above the saved value.
        Prefs.putInt("key_not_notify_update_ver", onlineVer);
    }


    public boolean needUpdate() {
        // Example: VERSION 120, onlinever 125, startver 100, endver 0 and no saved version pass
        // every range check and reach the channel test.
        if (onlineVer == 0 || AppConfig.VERSION >= onlineVer) {
            return false;
        }

        if (startVer > 0 && AppConfig.VERSION < startVer) {
            return false;
        }

        if (endVer > 0 && AppConfig.VERSION > endVer) {
            return false;
        }

        final int ignoreVer = Prefs.getInt("key_not_notify_update_ver", 0);
        if (ignoreVer >= onlineVer) {
            return false;
        }

        if (whiteList.size() > 0) {
            return whiteList.contains(AppConfig.UMENG_CHANNEL);

        } else {
            return super.isAllowedForChannel();
        }
    }
}
