package com.melnodex.child.story.ui.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler that list loaders post their results through (DataManager.setHandler).
 */
public class MainHandler extends Handler {
    public MainHandler() {
        super(Looper.getMainLooper());
    }
}
