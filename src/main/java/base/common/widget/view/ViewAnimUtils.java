/*
 * Static helpers that hand a scale or alpha value straight to the view's own setter, with no
 * animation or checks.
 */
package base.common.widget.view;

import android.view.View;

/**
 * Sets a view's scale and alpha.
 */
public final class ViewAnimUtils {

    private ViewAnimUtils() {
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
