package com.melnodex.child.story.messagemgr;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs actions on the main thread, at once or after a delay.
 */
public class EventManager {

    private static final EventManager instance = new EventManager();

    /**
     * Main looper, so actions run on the main thread whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventManager getInstance() {
        return instance;
    }

    /**
     * An action run on the main thread; override run() or execute().
     */
    public static abstract class DelayedAction implements Runnable {
        @Override
        public void run() {
            // run calls execute, so a subclass overrides one of the two; overriding neither does
            // nothing.
            execute();
        }

        public void execute() {
        }
    }

    public void post(DelayedAction action) {
        handler.post(action);
    }

    public void postDelayed(int delayMillis, DelayedAction action) {
        // The delay is a minimum: the action runs when the main thread is free after it has
        // passed.
        handler.postDelayed(action, delayMillis);
    }
}
