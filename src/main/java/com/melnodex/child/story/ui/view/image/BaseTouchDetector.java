/*
 * Base for touch detectors that handle a gesture in two phases. Until a subclass sets inProgress,
 * each event goes to handleStart; after that, each event goes to handleMove. Subclasses hold
 * copies of events in previousEvent and currentEvent. reset recycles those copies and returns the
 * detector to the start phase.
 */
package com.melnodex.child.story.ui.view.image;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseTouchDetector {

    protected Context context;

    protected MotionEvent previousEvent;
    protected MotionEvent currentEvent;

    protected boolean inProgress;

    public BaseTouchDetector(Context context) {
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!inProgress) {
            handleStart(event);
        } else {
            // Always handle the event.
            handleMove(event);
        }

        // Returns true in both phases.
        return true;
    }

    protected void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }

        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }

        inProgress = false;
    }

    protected abstract void handleStart(MotionEvent event);

    protected abstract void handleMove(MotionEvent event);

    protected abstract void updateState(MotionEvent event);

}
