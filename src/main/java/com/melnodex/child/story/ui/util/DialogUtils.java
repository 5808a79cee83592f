/*
 * Puts a dialog window into full-screen mode. It hides the navigation bar, applies cutout mode,
 * and sets the full-screen flags again whenever the system UI visibility changes, so bars that
 * come back are hidden once more. On KitKat and later it uses sticky immersive flags and
 * FLAG_FULLSCREEN; earlier versions get low-profile flags and UiUtils.applyImmersiveFlags.
 */
package com.melnodex.child.story.ui.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtils {
    public static void setImmersiveMode(Window window) {
        // 隐藏导航栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // 设置系统UI状态改变的监听
        window.getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> {
                    // 重新设置全屏
                    int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    window.getDecorView().setSystemUiVisibility(flag);
                });

        UiUtils.applyCutoutMode(window);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            UiUtils.applyImmersiveFlags(window);
        }
    }
}
