/*
 * Two app-level helpers: an installed-package check handed to ApkInstaller, and opening a URL
 * through an ACTION_VIEW intent.
 */
package com.melnodex.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lib.common.app.util.ApkInstaller;

public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return ApkInstaller.isInstalled(context, packageName);
    }

    /** Opens url in a browser, if one is installed. */
    public static void openUrl(Activity activity, String url) {
        try {
            // With no app to handle the URI, startActivity throws ActivityNotFoundException; it is
            // caught, so the call silently does nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
