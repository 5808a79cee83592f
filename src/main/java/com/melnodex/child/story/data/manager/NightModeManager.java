/*
 * Persists the night-mode flag to Prefs and forwards it to a single listener, held in a lazily
 * created singleton. setListener replaces any earlier listener, and passing null stops
 * notifications.
 */
package com.melnodex.child.story.data.manager;

import lib.common.base.util.Prefs;

public class NightModeManager {

    private static NightModeManager instance;

    private NightModeListener listener;

    public static synchronized NightModeManager getInstance() {
        if (instance == null) {
            instance = new NightModeManager();
        }
        return instance;
    }

    public void setNightMode(boolean nightMode) {
        Prefs.putBoolean("sp_night_model", nightMode);
        if (listener != null) {
            listener.onNightModeChanged(nightMode);
        }
    }

    public void setListener(NightModeListener listener) {
        this.listener = listener;
    }

}
