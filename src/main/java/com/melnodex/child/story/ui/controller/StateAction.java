/*
 * Snapshot of the full playback state, passed unchanged to each listener's onState.
 * PlayerListener.onState builds one whenever the service reports state and fans it out through
 * forEachListener.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayerContracts.StatusListener;

class StateAction implements MainPlayController.ListenerAction {
    final PlayerListener owner;

    final CommonBean bean;
    final long duration;
    final long playedPosition;
    final long prepositon;
    final long bufferedPosition;
    final boolean isPlaying;
    final boolean forceRefresh;

    /**
     * Arguments follow the order of StatusListener.onState, so the snapshot is replayed exactly as
     * received, including forceRefresh.
     */
    StateAction(PlayerListener owner, CommonBean bean, long duration, long playedPosition, long prepositon, long bufferedPosition, boolean isPlaying, boolean forceRefresh) {
        this.owner = owner;
        this.bean = bean;
        this.duration = duration;
        this.playedPosition = playedPosition;
        this.prepositon = prepositon;
        this.bufferedPosition = bufferedPosition;
        this.isPlaying = isPlaying;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void apply(StatusListener statusListener) {
        // Null listeners are skipped.
        if (statusListener != null) {
            statusListener.onState(bean, duration, playedPosition, prepositon, bufferedPosition, isPlaying, forceRefresh);
        }
    }
}
