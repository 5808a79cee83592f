package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;

/**
 * Forwards a full state snapshot. The values keep onState's parameter order: duration, played,
 * prepositon, buffered, playing, force refresh.
 */
class StateAction implements MainPlayController.ListenerAction {
    final PlayerListener owner;

    final CommonBean bean;
    final long value1;
    final long value2;
    final long value3;
    final long value4;
    final boolean flag1;
    final boolean flag2;

    StateAction(PlayerListener owner, CommonBean bean, long value1, long value2, long value3, long value4, boolean flag1, boolean flag2) {
        this.owner = owner;
        this.bean = bean;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public void apply(StatusListener statusListener) {
        if (statusListener != null) {
            statusListener.onState(bean, value1, value2, value3, value4, flag1, flag2);
        }
    }
}
