package com.gallavia.base.util;

import android.app.Activity;

/**
 * Window setup shared by the karaoke screens.
 */
public class ActivityHelper {
    /**
     * Sets the screen orientation the activity asks for (an ActivityInfo.SCREEN_ORIENTATION_*
     * value).
     */
    public static void configure(Activity activity, int orientation) {
        // The value is passed through unchecked, and any range check is left to Android.
        activity.setRequestedOrientation(orientation);
    }
}
