/*
 * Carries a buffered-position update from PlayerListener.onBuffered to each registered listener.
 * The flag and position are captured at construction, after the controller has already stored
 * bufferedPosition.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class BufferedAction implements MainPlayController.ListenerAction {
    final PlayerListener owner;

    final boolean flag;
    final long position;

    BufferedAction(PlayerListener owner, boolean flag, long position) {
        this.owner = owner;
        this.flag = flag;
        this.position = position;
    }

    @Override
    public void apply(StatusListener statusListener) {
        statusListener.onBuffered(flag, position);
    }
}
