/*
 * Relays a prepare event to each listener. The duration is read from controller.dur when applied,
 * and onPrepare sets it just before fanning out.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class PrepareAction implements MainPlayController.ListenerAction {
    final PlayerListener owner;

    final boolean flag;

    PrepareAction(PlayerListener owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void apply(StatusListener statusListener) {
        statusListener.onPrepare(flag, owner.controller.dur);
    }
}
