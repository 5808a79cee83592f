/*
 * Closes a loading phase. A non-null obj payload is passed to the session reporter first, then
 * loadingTracker ends timing for the video and the reporter is told that loading ended.
 */
package com.youku.playerservice.statistics;

import lib.common.base.log.Logger;
import com.youku.playerservice.data.VideoInfo;
import com.youku.uplayer.LogTag;

class EndLoadingRunnable implements Runnable {
    final PlayerTrackHandler handler;

    final Object obj;
    final VideoInfo videoInfo;

    EndLoadingRunnable(PlayerTrackHandler handler, Object obj, VideoInfo videoInfo) {
        this.handler = handler;
        this.obj = obj;
        this.videoInfo = videoInfo;
    }

    public void run() {
        Logger.d("NewPlayerTrack", "onEndLoading ");
        Logger.d(LogTag.TAG_PLAYER, "onEndLoading ----> obj:" + obj);
        // A null payload skips only this step; the tracker and the reporter callback still run.
        if (obj != null) {
            handler.playerTrack.session.reporter.endLoading(obj);
        }
        handler.playerTrack.session.loadingTracker.endLoading(videoInfo);
        handler.playerTrack.session.reporter.onEndLoading();
    }
}
