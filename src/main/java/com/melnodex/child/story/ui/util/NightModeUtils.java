/*
 * Dims an activity when the sp_night_model preference is on by adding a full-size translucent view
 * on top of the window's decor view. The mask alpha comes from getNightBrightness. That method
 * combines the device's configured maximum brightness with a fixed offset, and falls back to the
 * current system brightness setting when the maximum can't be read.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import lib.common.base.util.Prefs;

public class NightModeUtils {
    public static void showNightModeMask(Activity activity) {
        if (!Prefs.getBoolean("sp_night_model", false)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted at the front of the main looper's queue, so the mask is added ahead of other
        // pending work; added last, it draws over the existing decor content.
        handler.postAtFrontOfQueue(() -> {
            View view = new View(activity);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(Color.parseColor("#88000000"));
            // The background is a parsed color whose drawable alpha is then set from the computed
            // value.
            view.getBackground().setAlpha(getNightBrightness(activity));
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
        });
    }

    //蒙层透明度：最大亮度减去偏移量60，最大亮度超过255时偏移量按比例放大，结果再按比例缩回0..255
    public static int getNightBrightness(Activity activity) {
        int nightBrightness = NightModeUtils.getSystemBrightness(activity);
        try {
            float ratio = 1.0f;
            int maxBrightness = getMaxBrightness(activity);
            if (maxBrightness > 255) {
                ratio = maxBrightness * 1.0f / 255;
            }
            // Example: max 255 gives 255 - 60 = 195; max 4095 gives ratio about 16.06 and (4095 -
            // 963) / 16.06 = 195. If the max lookup throws, the current system brightness is returned
            // instead.
            nightBrightness = (int) ((maxBrightness - 60 * ratio) / ratio);
        } catch (Exception e) {
        }
        return nightBrightness;
    }

    private static int getMaxBrightness(Activity activity) {
        int maxBrightness = 255;
        // Above Android 9 the maximum is read from a framework integer resource. If that name
        // isn't found, getInteger throws, and getNightBrightness keeps the system brightness.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Resources resources = activity.getResources();
            int id = resources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            maxBrightness = activity.getResources().getInteger(id);
        }
        return maxBrightness;
    }

    private static int getSystemBrightness(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        int defaultVal = 0;
        try {
            // Stays 0 when the brightness setting is missing.
            defaultVal = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);//获得当前屏幕亮度值
        } catch (Settings.SettingNotFoundException e) {

        }
        return defaultVal;
    }
}
