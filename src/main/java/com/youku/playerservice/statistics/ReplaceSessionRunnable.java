/*
 * Replaces playerTrack.session in place. The old session goes to endSession before the field is
 * overwritten, so it is finished while still reachable. The new PlaySession shares the track's
 * context and statsHolder, is started, and then isLive is recomputed. Play timing restarts only
 * when a PlayTimeTracker was passed in.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.util.PlayerUtil;

// Ends the current session and starts a new one for the given video
class ReplaceSessionRunnable implements Runnable {
    final PlayerTrackHandler handler;

    final VideoInfo videoInfo;
    final PlayVideoInfo playVideoInfo;
    final PlayTimeTracker playTimeTrack;

    ReplaceSessionRunnable(PlayerTrackHandler handler, VideoInfo videoInfo, PlayVideoInfo playVideoInfo, PlayTimeTracker playTimeTrack) {
        this.handler = handler;
        this.videoInfo = videoInfo;
        this.playVideoInfo = playVideoInfo;
        this.playTimeTrack = playTimeTrack;

    }

    public void run() {
        handler.playerTrack.endSession(handler.playerTrack.session, videoInfo);
        handler.playerTrack.session = new PlaySession(handler.playerTrack.context, playVideoInfo, handler.playerTrack.statsHolder,
                handler.playerTrack);
        // isLive is refreshed only after the new session starts; AdErrorRunnable reads it later to
        // choose the error type.
        handler.playerTrack.session.start();
        handler.playerTrack.isLive = PlayerUtil.isLocalPlay(handler.playerTrack.context);
        // The passed tracker only acts as a switch: the tracker started is the one held by
        // statsHolder.
        if (playTimeTrack != null) {
            handler.playerTrack.statsHolder.getPlayTimeTracker().startTiming();
        }
    }
}
