/*
 * Compares the install source from AppConfig with the value saved in preferences on each check, so
 * a change between runs is kept.
 */
package com.melnodex.child.story.share;

import android.text.TextUtils;

import com.melnodex.child.story.config.AppConfig;

import lib.common.base.util.Prefs;

/**
 * Keeps the latest install source in preferences and remembers the previous one when it changes.
 */
public class VersionTracker {
    public static String SP_VERSION_NAME_LATEST = "sp_version_name_latest";
    public static String SP_VERSION_NAME_BEFORE = "sp_version_name_before";

    public static void check() {
        checkVersionChange();
    }

    public static void checkVersionChange() {
        String before = Prefs.getString(SP_VERSION_NAME_LATEST);
        String current = AppConfig.INSTALL_SOURCE;
        // On the first run only the latest value is stored, and before stays unset.
        if (TextUtils.isEmpty(before)) {
            Prefs.putString(SP_VERSION_NAME_LATEST, current);
        } else {
            // With stored a and current b, before becomes a and latest becomes b; equal values
            // write nothing, so before keeps the last change.
            if (!TextUtils.equals(current, before)) {
                Prefs.putString(SP_VERSION_NAME_BEFORE, before);
                Prefs.putString(SP_VERSION_NAME_LATEST, current);
            }
        }
    }

}
