package com.melnodex.child.story.ui.util.screen;

import android.app.Activity;
import android.view.View;

import com.melnodex.child.story.data.CommonBean;

/**
 * Guards the start of playback in a player panel. While the loading screen is up the panel counts
 * as blocked; playback may start once both the playing bean and the current item are known, which
 * ends the loading screen.
 */
public class ScreenController {
    private boolean loading;

    /**
     * None of the arguments are kept.
     */
    public ScreenController(View root, Activity activity, boolean fullScreen) {
    }

    public void showLoading() {
        loading = true;
    }

    public boolean canStartPlay(CommonBean playing, CommonBean current) {
        if (playing == null || current == null) {
            return false;
        }
        // Loading ends only when both beans are known; a null leaves the panel blocked.
        loading = false;
        return true;
    }

    public boolean isBlocking() {
        return loading;
    }
}
