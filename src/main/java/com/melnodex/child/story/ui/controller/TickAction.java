/*
 * Delivers one tick to a listener, taking the flag and played position from the TickNotifier that
 * posted it to the main thread.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class TickAction implements MainPlayController.ListenerAction {
    final TickNotifier notifier;

    TickAction(TickNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void apply(StatusListener statusListener) {
        statusListener.onTick(notifier.flag, notifier.position);
    }
}
