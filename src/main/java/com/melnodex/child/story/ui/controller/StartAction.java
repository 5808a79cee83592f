/*
 * Relays a start event from PlayerListener.onStart to each registered listener, with the flag,
 * bean and played position captured at construction.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class StartAction implements MainPlayController.ListenerAction {
    final PlayerListener owner;

    final boolean flag;
    final CommonBean bean;
    final long position;

    StartAction(PlayerListener owner, boolean flag, CommonBean bean, long position) {
        this.owner = owner;
        this.flag = flag;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void apply(StatusListener statusListener) {
        // Null entries in the callback list are skipped rather than dereferenced.
        if (statusListener != null) {
            statusListener.onStart(flag, bean, position);
        }
    }
}
