/*
 * get keeps one registry per activity in a static WeakHashMap and creates it on first use;
 * creating it registers it for the application's lifecycle callbacks. Those callbacks arrive for
 * every activity, so each handler first compares against its own activity. A pause calls onPause
 * on each registered controller. Destroy clears the list, drops the map entry and unregisters, so
 * a later get for the same activity would start a new registry.
 */
package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The controllers of one activity's pages: they are paused when the activity goes to the
 * background, and dropped with the activity.
 */
public class ControllerRegistry implements Application.ActivityLifecycleCallbacks {
    /** A page's controller that stops what it plays when its activity is paused. */
    public interface Controller {
        void onPause();
    }

    private static final Map<Activity, ControllerRegistry> registries = new WeakHashMap<>();

    private final Activity activity;
    private final List<Controller> controllers = new ArrayList<>();

    private ControllerRegistry(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public static ControllerRegistry get(Activity activity) {
        ControllerRegistry registry = registries.get(activity);
        if (registry == null) {
            registry = new ControllerRegistry(activity);
            registries.put(activity, registry);
        }
        return registry;
    }

    /**
     * A controller already in the list is not added twice, so it is paused once per activity
     * pause.
     */
    public void register(Controller controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void unregister(Controller controller) {
        // Removing a controller that is not in the list does nothing.
        controllers.remove(controller);
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (a == activity) {
            // Iterates over a copy so that a controller may register or unregister from its
            // onPause without breaking the loop.
            for (Controller c : new ArrayList<>(controllers)) {
                c.onPause();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity) {
            controllers.clear();
            registries.remove(activity);
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
