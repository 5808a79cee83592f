/*
 * Singleton that gives out the application context, which it takes from App, and a main-looper
 * Handler made once with the instance. getContext returns null before App.onCreate has run.
 */
package com.melnodex.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.App;

/**
 * The application context and main-thread handles for the base library.
 */
public final class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return App.getContext();
    }

    public long getMainThreadId() {
        // The id is read from the main looper's thread on each call.
        return Looper.getMainLooper().getThread().getId();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
