/*
 * Reports an ad playback error for the current session, then resets that session's ad state and
 * marks errorReported. Everything is reached through handler.playerTrack, so a session must exist
 * when run executes.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.error.ErrorInfo;

class AdErrorRunnable implements Runnable {
    final PlayerTrackHandler handler;

    final ErrorInfo e;

    final PlayVideoInfo playVideoInfo;
    final VideoInfo videoInfo;

    AdErrorRunnable(PlayerTrackHandler handler, ErrorInfo e, PlayVideoInfo playVideoInfo, VideoInfo videoInfo) {
        this.handler = handler;
        this.e = e;
        this.playVideoInfo = playVideoInfo;
        this.videoInfo = videoInfo;
    }

    public void run() {
        int errorType;
        String errorCode;
        errorCode = Integer.toString(e.getErrorCode());
        // isLive is set by the session-replacing runnables from PlayerUtil.isLocalPlay, so that
        // result picks the error type here.
        errorType = handler.playerTrack.isLive ? 0 : 29200;

        handler.playerTrack.session.reporter.reportError(handler.playerTrack.context, handler.buildErrorCode(errorCode, e), playVideoInfo,
                videoInfo, new ErrorEvent(e, errorType, false));
        // Runs only after the report, so the ad state the reporter sees is still the one in place
        // when the error occurred.
        handler.playerTrack.session.resetAdState(0, videoInfo);
        handler.playerTrack.session.errorReported = true;

    }
}
