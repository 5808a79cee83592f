package com.melnodex.child.story;

import android.content.Context;
import android.content.Intent;

import com.melnodex.child.story.media.PlayService;

/**
 * Ends the app's session: stopping the play service ends the process (PlayService.onDestroy).
 */
public class SessionManager {

    private static SessionManager instance;

    private final Context context;

    private SessionManager(Context context) {
        // The application context is held so the singleton never keeps an activity alive; later
        // callers' contexts are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /**
     * @param stopService whether the play service (and with it the process) is stopped too
     */
    public void exit(boolean stopService) {
        // With false, nothing happens.
        if (stopService) {
            context.stopService(new Intent(context, PlayService.class));
        }
    }
}
