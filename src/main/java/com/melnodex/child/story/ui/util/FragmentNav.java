/*
 * Wraps FragmentManager add transactions. Every add goes through the private add, which uses one
 * name as both the tag and the back-stack entry. addFragment takes its activity from a weakly held
 * binding and falls back to MainActivity.Instance. goBack hands popping to FragmentNavigator.
 */
package com.melnodex.child.story.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;

import java.lang.ref.WeakReference;

/**
 * Adds fragments on top of a container with a back-stack entry, so Back (goBack) returns to the
 * page below.
 */
public class FragmentNav {
    /**
     * Held weakly, so a finished activity bound here can still be collected. get() then returns
     * null and addFragment falls back.
     */
    private static WeakReference<FragmentActivity> boundActivity;

    /**
     * The activity that addFragment(Fragment, String) uses; without one, the main activity.
     */
    public static void bindActivity(FragmentActivity activity) {
        boundActivity = new WeakReference<>(activity);
    }

    public static void addFragment(Fragment fragment, String name) {
        FragmentActivity activity = boundActivity == null ? null : boundActivity.get();
        if (activity == null) {
            activity = MainActivity.Instance;
        }
        // Always uses R.id.app_child_layout, so the chosen activity must contain that container.
        add(activity, R.id.app_child_layout, fragment, name);
    }

    public static void add(FragmentActivity activity, int containerId, Fragment fragment) {
        // The simple class name becomes the tag and the back-stack name, so two fragments of the
        // same class share a name.
        add(activity, containerId, fragment, fragment.getClass().getSimpleName());
    }

    public static void show(FragmentActivity activity, int containerId, Fragment fragment) {
        add(activity, containerId, fragment);
    }

    public static void showFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        add(activity, containerId, fragment);
    }

    public static boolean goBack(FragmentActivity activity) {
        return FragmentNavigator.popFragment(activity);
    }

    private static void add(FragmentActivity activity, int containerId, Fragment fragment, String name) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(containerId, fragment, name);
        // The back-stack entry lets Back undo this add and show the page below again.
        transaction.addToBackStack(name);
        // Allowing state loss lets an add made after onSaveInstanceState go through instead of
        // throwing. The add can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
