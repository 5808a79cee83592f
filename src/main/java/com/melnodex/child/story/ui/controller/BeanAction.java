/*
 * Forwards a bean change to one registered status listener. PlayerListener.onBeanChanged builds
 * one for each event, and MainPlayController.forEachListener applies it to each callback in turn.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class BeanAction implements MainPlayController.ListenerAction {
    final PlayerListener owner;

    final boolean flag;
    final CommonBean bean;

    BeanAction(PlayerListener owner, boolean flag, CommonBean bean) {
        this.owner = owner;
        this.flag = flag;
        this.bean = bean;
    }

    @Override
    public void apply(StatusListener statusListener) {
        // Null entries in the callback list are skipped rather than dereferenced.
        if (statusListener != null) {
            statusListener.onBeanChanged(flag, bean);
        }
    }
}
