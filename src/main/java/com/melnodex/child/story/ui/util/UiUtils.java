/*
 * Window helpers for immersive fullscreen flags, display cutout mode and hiding the soft keyboard.
 * Each has an Activity form that works on the activity's window.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class UiUtils {

    public static void applyImmersive(Activity activity) {
        applyImmersiveFlags(activity.getWindow());
    }

    public static void applyImmersiveFlags(Window window) {
        // Only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Flag values are read from View by reflection through the Cocos2d-x helper. They
                // are then OR-ed and passed as an int to the decor view's setSystemUiVisibility,
                // also by reflection.
                Integer SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                Integer SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                Integer SYSTEM_UI_FLAG_HIDE_NAVIGATION = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                Integer SYSTEM_UI_FLAG_FULLSCREEN = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                Integer SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                Integer SYSTEM_UI_FLAG_LAYOUT_STABLE = (Integer) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
                Object[] args = new Object[1];
                // If any constant lookup returns null, unboxing here throws NullPointerException,
                // which is caught below, and no flags are set.
                args[0] = SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | SYSTEM_UI_FLAG_LAYOUT_STABLE;
                Cocos2dxReflectionHelper.invokeInstanceMethod(window.getDecorView(),
                        "setSystemUiVisibility", new Class[]{Integer.TYPE}, args);
            } catch (NullPointerException e) {
            }
        }
    }

    /** Hides the soft keyboard from the activity's window. */
    public static void hideKeyboard(Activity activity) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The decor view's window token targets the keyboard shown for this activity's window.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void applyDisplayCutout(Activity activity) {
        applyCutoutMode(activity.getWindow());
    }

    public static void applyCutoutMode(Window window) {
        // Only on API 28 and later, where short-edges mode lets the window draw into the cutout
        // area along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // setAttributes is needed for the changed cutout mode to take effect on the window.
            window.setAttributes(lp);
        }
    }
}
