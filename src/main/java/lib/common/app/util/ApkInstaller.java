package lib.common.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.melnodex.base.AppContext;

import java.io.File;

/**
 * Installed apps: whether one is installed, opening it, installing a downloaded apk, and the
 * store and settings pages.
 */
public final class ApkInstaller {

    /** The FileProvider authority the app declares for files it hands to other apps. */
    private static final String PROVIDER_AUTHORITY = "com.melnodex.child.story.cameraprovider";

    private ApkInstaller() {
    }

    public static boolean isInstalled(String packageName) {
        return isInstalled(AppContext.getContext(), packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        // Null or empty names give false without asking the PackageManager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    /** Opens the app's launcher activity; false when it has none. */
    public static boolean launchApp(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /** Hands the apk file to the system installer. */
    public static void install(File apkFile) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The apk must lie under a path this provider declares. Otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, PROVIDER_AUTHORITY, apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start from the application context. The read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Opens this app's page in an app store, if one is installed. */
    public static void openMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            // Without an app for market: links nothing happens.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openDeveloperSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        // NEW_TASK because the application context, not an activity, starts it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContext.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
