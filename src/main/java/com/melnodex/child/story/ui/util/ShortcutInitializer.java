package com.melnodex.child.story.ui.util;

import com.melnodex.child.story.data.user.UserManager;

import lib.common.base.util.Prefs;

/**
 * Keeps the play and download quality levels, saved in preferences, plus an in-memory override.
 * Saved values are picked up only once loadQuality has run; until then both levels are 1.
 */
public class ShortcutInitializer {
    private final static String PLAY_KEY = "sp_quality_play";
    private final static String DOWN_KEY = "sp_quality_down";
    private static int playQuality = 1;
    private static int downloadQuality = 1;
    /**
     * -1 means no override, and getEffectiveQuality then falls back to the play quality. The
     * override is not saved.
     */
    private static int overrideQuality = -1;

    /**
     * When nothing is saved yet, the default is 4 for users who can use VIP and 1 for everyone
     * else.
     */
    public static void loadQuality() {
        int defQuality = UserManager.getInstance().canUseVip() ? 4 : 1;
        playQuality = Prefs.getInt(PLAY_KEY, defQuality);
        downloadQuality = Prefs.getInt(DOWN_KEY, defQuality);
    }

    public static int getPlayQuality() {
        return playQuality;
    }

    public static void setPlayQuality(int q) {
        playQuality = q;
        Prefs.putInt(PLAY_KEY, q);
    }

    public static int getDownloadQuality() {
        return downloadQuality;
    }

    public static void setDownloadQuality(int q) {
        downloadQuality = q;
        Prefs.putInt(DOWN_KEY, q);
    }

    public static int getOverrideQuality() {
        return overrideQuality;
    }

    public static void setOverrideQuality(int q) {
        overrideQuality = q;
    }

    public static void clearOverride() {
        overrideQuality = -1;
    }

    public static int getEffectiveQuality() {
        int base = getPlayQuality();
        return getOverrideQuality() != -1 ? getOverrideQuality() : base;
    }
}
