/*
 * Receives the new night-mode flag each time NightModeManager.setNightMode is called.
 */
package com.melnodex.child.story.data.manager;

public interface NightModeListener {

    void onNightModeChanged(boolean nightMode);

}
