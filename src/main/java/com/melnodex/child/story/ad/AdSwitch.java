package com.melnodex.child.story.ad;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.toutiao.TTAdManagerHolder;

/**
 * The switch for all ads. Ads run only after init() has started the ad SDKs (after consent when
 * IS_OPEN_GDPR is set) and while the server config leaves them on (AppConfig.AD_ENABLE).
 */
public class AdSwitch {
    /**
     * The splash asks for consent (UMP) before init() when this is set.
     */
    public static boolean IS_OPEN_GDPR = true;

    private static boolean inited = false;

    public static void init() {
        // Repeat calls return at once, so the ad SDK is started once per process.
        if (inited) {
            return;
        }
        inited = true;
        TTAdManagerHolder.init(App.getContext());
    }

    public static boolean isEnabled() {
        // AD_ENABLE is read on every call, so a refreshed server config takes effect; false before
        // init.
        return inited && AppConfig.AD_ENABLE;
    }
}
