/*
 * Delivers a position update to one listener, reading the flag and position from the
 * PositionNotifier that created it instead of keeping its own copies.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class PositionAction implements MainPlayController.ListenerAction {
    final PositionNotifier notifier;

    PositionAction(PositionNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void apply(StatusListener statusListener) {
        statusListener.onPosition(notifier.flag, notifier.position);
    }
}
