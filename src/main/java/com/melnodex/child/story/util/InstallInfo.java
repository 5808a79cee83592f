package com.melnodex.child.story.util;

import lib.common.base.util.Prefs;

/**
 * Whether this is the first start after the app was installed.
 */
public class InstallInfo {
    private static final String KEY_INSTALLED = "key_app_installed";

    public static final boolean IS_FIRST_INSTALL = !Prefs.getBoolean(KEY_INSTALLED, false);

    static {
        Prefs.putBoolean(KEY_INSTALLED, true);
    }
}
