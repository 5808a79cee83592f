/*
 * Adds a draggable 60dp floating view to the decor view of each main, management or container
 * activity as it is created. One view per live activity is kept in a static map keyed by the
 * activity's toString(). Resume callbacks refresh the view of the activity that has come to the
 * front, and destroy callbacks drop its entry. Position is shared through static margins: the main
 * activity computes the top margin and stores it, and later activities reuse the stored left and
 * top values.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.BaseMgtActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.view.DragFloatingView;
import com.melnodex.child.story.util.DensityUtil;

import java.util.HashMap;

public class FloatingViewManager {
    /**
     * Keys are activity.toString() values. An entry lives from onActivityCreated until
     * onActivityDestroyed.
     */
    private static HashMap<String, DragFloatingView> floatingViews = new HashMap<>();

    /**
     * Key of the activity whose view was last added or refreshed. It lets a repeated resume of the
     * same activity skip the refresh.
     */
    private static String currentKey;

    /**
     * Read as the left margin for every new view. It is kept as a float and truncated to int when
     * applied.
     */
    private static float marginLeft;

    private static float marginTop;

    private static String getActivityKey(Activity activity) {
        return activity.toString();
    }

    public static String getCurrentKey() {
        return currentKey;
    }

    public static void setCurrentKey(String key) {
        currentKey = key;
    }

    public static float getMarginLeft() {
        return marginLeft;
    }

    public static void setMarginLeft(float marginLeft) {
        FloatingViewManager.marginLeft = marginLeft;
    }

    public static float getMarginTop() {
        return marginTop;
    }

    public static void setMarginTop(float marginTop) {
        FloatingViewManager.marginTop = marginTop;
    }

    /**
     * 注册生命周期回调，在指定的activity创建时添加浮窗
     * */
    public static void registerFloatingCallbacks(Application app) {
        // Only activities created after this registration get a view, so call it before the first
        // matching activity is created.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof MainActivity
                        || activity instanceof BaseMgtActivity
                        || activity instanceof ContainerActivity ) {
                    addFloatingView(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String activityKey = getActivityKey(activity);
                // Refresh happens only when the resumed activity differs from the current one and
                // has a view. The first resume after creation skips it, since addFloatingView has
                // already made that activity current.
                if (!TextUtils.equals(activityKey, getCurrentKey()) && floatingViews.get(activityKey) != null ) {
                    setCurrentKey(activityKey);
                    floatingViews.get(activityKey).refresh();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // currentKey is not cleared here, so it can keep the key of a destroyed activity
                // until another activity resumes.
                floatingViews.remove(getActivityKey(activity));
            }

            private void addFloatingView(Activity activity) {
                // The cast assumes the decor view is a FrameLayout.
                FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

                final DragFloatingView talentIV = (DragFloatingView) LayoutInflater.from(activity).inflate(R.layout.v_floating_view, null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(60.0F), DensityUtil.dip2px(60.0F));
                layoutParams.leftMargin = (int) getMarginLeft();
                if (activity instanceof MainActivity) {
                    // The main activity gets a top margin measured up from the bottom. For
                    // example, with HEIGHT 1920 and dip2px(65) = 195 it is 1920 − 780 = 1140. The
                    // value is saved so later activities start at the same height.
                    layoutParams.topMargin = AppConfig.HEIGHT - DensityUtil.dip2px(65.0F) * 4;
                    FloatingViewManager.setMarginTop(layoutParams.topMargin);
                } else {
                    layoutParams.topMargin = (int) getMarginTop();
                }
                setCurrentKey(getActivityKey(activity));

                floatingViews.put(getActivityKey(activity), talentIV);
                decorView.addView(talentIV, layoutParams);
            }
        });
    }
}
