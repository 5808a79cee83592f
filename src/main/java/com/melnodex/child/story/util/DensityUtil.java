/*
 * Static conversions between dp, sp and pixels. All of them read display metrics through one
 * helper, which falls back to the system resources when the context is null; the context-free
 * overloads pass null to it.
 */
package com.melnodex.child.story.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts between dp/sp and pixels with the display density, and reads the screen size.
 */
public class DensityUtil {

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5.0, so 5 px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    public static int pxToDp(float px) {
        return (int) (px / metrics(null).density + 0.5f);
    }

    public static int sp2px(float sp) {
        return sp2pxByContext(null, sp);
    }

    public static int sp2pxByContext(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int getScreenWidth() {
        return metrics(null).widthPixels;
    }
}
