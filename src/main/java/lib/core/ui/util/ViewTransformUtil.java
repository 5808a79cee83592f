/*
 * ViewTransformUtil forwards each value directly to the matching View setter, so every change
 * applies at once.
 */
package lib.core.ui.util;

import android.view.View;

/**
 * Sets a view's transform properties.
 */
public final class ViewTransformUtil {

    private ViewTransformUtil() {
    }

    public static void setTranslationX(View v, float x) {
        v.setTranslationX(x);
    }

    /**
     * The int is widened to float; pivots are in pixels relative to the view's own left and top
     * edges.
     */
    public static void setPivotX(View v, int x) {
        v.setPivotX(x);
    }

    public static void setPivotY(View v, int y) {
        v.setPivotY(y);
    }

    public static void setScaleX(View v, float s) {
        v.setScaleX(s);
    }

    public static void setScaleY(View v, float s) {
        v.setScaleY(s);
    }

    public static void setAlpha(View v, float a) {
        v.setAlpha(a);
    }
}
