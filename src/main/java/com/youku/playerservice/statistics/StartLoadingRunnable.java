/*
 * Starts loading tracking unless an ad is playing, in which case it only logs. EndLoadingRunnable
 * has no such ad check, so it ends loading whether or not an ad is playing.
 */
package com.youku.playerservice.statistics;

import lib.common.base.log.Logger;

class StartLoadingRunnable implements Runnable {
    final PlayerTrackHandler handler;

    StartLoadingRunnable(PlayerTrackHandler handler) {
        this.handler = handler;
    }

    public void run() {
        if (handler.playerTrack.session.adController.isAdPlaying()) {
            Logger.d("NewPlayerTrack", "adv onStartLoading, just show loading.");
        } else {
            Logger.d("NewPlayerTrack", "onStartLoading ");
            handler.playerTrack.session.loadingTracker.startLoading();
            handler.playerTrack.session.reporter.onStartLoading();
        }
    }
}
