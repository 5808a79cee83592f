/*
 * Handles a player error. For what 400 it only logs and returns, with no report and no
 * onErrorHandled. Otherwise errors that playerTrack does not class as network errors are reported,
 * and onErrorHandled always follows.
 */
package com.youku.playerservice.statistics;

import lib.common.base.log.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.util.PlayerLogger;

class PlayerErrorRunnable implements Runnable {
    final PlayerTrackHandler handler;

    final int what;
    final int extra;
    final PlayVideoInfo playVideoInfo;
    final VideoInfo videoInfo;

    PlayerErrorRunnable(PlayerTrackHandler handler, int what, int extra, PlayVideoInfo playVideoInfo, VideoInfo videoInfo) {
        this.handler = handler;
        this.what = what;
        this.extra = extra;
        this.playVideoInfo = playVideoInfo;
        this.videoInfo = videoInfo;
    }

    public void run() {

        Logger.d("NewPlayerTrack", "onError  what=" + what + " extra=" + extra);
        PlayerLogger.log("播放器出现错误 MediaPlayer onError what=" + what + " extra=" + extra);
        // This early return also skips onErrorHandled, so session error handling is not triggered
        // for this code.
        if (400 == what) {
            Logger.d("NewPlayerTrack", "MEDIA_LOADING_NO_NETWORK, do not report");
            return;
        }
        // Network-class errors are left unreported here; MediaErrorRunnable is where those get
        // reported.
        if (!handler.playerTrack.isNetworkError(what, extra)) {
            handler.playerTrack.session.reportError(what, extra, playVideoInfo, videoInfo);
        }
        handler.playerTrack.session.onErrorHandled(videoInfo);
    }
}
