/*
 * Relays a pause event and its service-level flag from PlayerListener.onPause to each registered
 * status listener, skipping null entries in the callback list.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class PauseAction implements MainPlayController.ListenerAction {
    final PlayerListener owner;

    final boolean flag;

    PauseAction(PlayerListener owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void apply(StatusListener statusListener) {
        if (statusListener != null) {
            statusListener.onPause(flag);
        }
    }
}
