/*
 * Watches play state. Whenever the state changes and the play bar exists, it posts a
 * TabletPlayControlRunner for the bar through MessageManager rather than touching the bar
 * directly. The isPlaying value itself is not passed on.
 */
package com.melnodex.child.story.ui.tablet;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.PlayStateObserver;

/**
 * Refreshes the tablet play bar when playing starts or stops.
 */
class PlayObserver implements PlayStateObserver {
    final TabletMainActivity activity;

    PlayObserver(TabletMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Before the play bar is created, state changes are ignored.
        if (activity.playControl != null) {
            MessageManager.getInstance().post(new TabletPlayControlRunner(activity.playControl));
        }
    }
}
