/*
 * Relays a stop event from PlayerListener.onStop to each registered listener; it carries no data
 * and skips null list entries.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class StopAction implements MainPlayController.ListenerAction {
    final PlayerListener owner;

    StopAction(PlayerListener owner) {
        this.owner = owner;
    }

    @Override
    public void apply(StatusListener statusListener) {
        if (statusListener != null) {
            statusListener.onStop();
        }
    }
}
