/*
 * Forwards activity callbacks to three registered listener lists: lifecycle, configuration change
 * and window focus. Most events reach every listener in registration order. Back-press and
 * key-down stop at the first listener that returns true and report whether any did. The class also
 * tracks the paused state and forwards destroy at most once. No listener can be removed. A
 * callback must not register a listener during a dispatch, because the ArrayList iterator would
 * then throw ConcurrentModificationException.
 */
package com.youku.oneplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.youku.kubus.Keep;
import com.youku.oneplayer.api.ActivityLifeCycleListener;
import com.youku.oneplayer.api.ConfigurationChangeListener;
import com.youku.oneplayer.api.WindowFocusChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class ActivityCallbackManager {
    private static final String TAG = "ActivityCallbackManager";
    /**
     * This list also receives back-press, key-down and multi-window events, not only lifecycle
     * steps.
     */
    private List<ActivityLifeCycleListener> mActivityLifeCycleListeners = new ArrayList<ActivityLifeCycleListener>();
    /**
     * Set after the first complete onDestroy dispatch and never reset.
     */
    private boolean isDestroyed;
    private boolean isOnPause;
    private List<ConfigurationChangeListener> mConfigurationChangeListeners;
    private List<WindowFocusChangeListener> mWindowFocusChangeListeners;

    public ActivityCallbackManager() {
        this.mWindowFocusChangeListeners = new ArrayList<WindowFocusChangeListener>();
        this.mConfigurationChangeListeners = new ArrayList<ConfigurationChangeListener>();
    }

    public void onCreate() {
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCreate();
        }
    }

    public void onPause() {
        // Set before dispatch, so a listener that queries isOnPause during onPause already sees
        // true.
        this.isOnPause = true;
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPause();
        }
    }

    public void onResume() {
        // Cleared before dispatch, so listeners see the resumed state while handling onResume.
        this.isOnPause = false;
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onResume();
        }
    }

    public void onStart() {
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStart();
        }
    }

    public void onStop() {
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStop();
        }
    }

    public void onDestroy() {
        // Makes repeated destroy calls no-ops. The flag is set only after the loop, so if a
        // listener throws, a later call dispatches again.
        if (this.isDestroyed) {
            return;
        }
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDestroy();
        }
        this.isDestroyed = true;
    }

    public void onConfigurationChanged(Configuration configuration) {
        Iterator<ConfigurationChangeListener> iterator = this.mConfigurationChangeListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onConfigurationChanged(configuration);
        }
    }

    /**
     * Only logs; intents and activity results are not forwarded to any listener.
     */
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent:" + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult:" + requestCode + " " + resultCode + " " + intent);
    }

    /**
     * Always reports the search request as not handled.
     */
    public boolean onSearchRequested() {
        return false;
    }

    public void onLowMemory() {
    }

    public boolean onBackPressed() {
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        // Returns true as soon as a listener consumes the event, and later listeners are not
        // called. With listeners A returning false, B returning true and C, only A and B run. An
        // empty list returns false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }
        } while (!iterator.next().onBackPressed());
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        // Same first-consumer rule as onBackPressed, applied to key presses.
        do {
            if (!iterator.hasNext()) {
                return false;
            }
        } while (!iterator.next().onKeyDown(keyCode, keyEvent));
        return true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Iterator<WindowFocusChangeListener> iterator = this.mWindowFocusChangeListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onWindowFocusChanged(hasFocus);
        }
    }

    public void onActivityMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Multi-window changes go to the lifecycle list; window-focus listeners do not receive
        // them.
        Iterator<ActivityLifeCycleListener> iterator = this.mActivityLifeCycleListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    public void addActivityLifeCycleListener(ActivityLifeCycleListener activityLifeCycleListener) {
        this.mActivityLifeCycleListeners.add(activityLifeCycleListener);
    }

    public void addWindowFocusChangeListener(WindowFocusChangeListener windowFocusChangeListener) {
        this.mWindowFocusChangeListeners.add(windowFocusChangeListener);
    }

    public void addConfigurationChangeListener(ConfigurationChangeListener configurationChangeListener) {
        this.mConfigurationChangeListeners.add(configurationChangeListener);
    }

    public boolean isOnPause() {
        return this.isOnPause;
    }
}
