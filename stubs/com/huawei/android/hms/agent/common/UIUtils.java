// Stand-in for the Huawei HMS agent's UI helper: hides the navigation bar of a screen.
package com.huawei.android.hms.agent.common;

import android.app.Activity;
import android.view.View;

public final class UIUtils {
    public static void hideBottomUIMenu(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
