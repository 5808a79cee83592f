/*
 * Performs the same steps as ReplaceSessionRunnable. The old session is ended via endSession and a
 * new PlaySession sharing the track's context and statsHolder takes its place and is started.
 * isLive is then recomputed, and play timing restarts only when a tracker was supplied. Any change
 * here should be kept in step with that class.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.util.PlayerUtil;

// Ends the current session and starts a new one for the given video
class ReplaceSessionRunnableB implements Runnable {
    final PlayerTrackHandler handler;

    final VideoInfo videoInfo;
    final PlayVideoInfo playVideoInfo;
    final PlayTimeTracker playTimeTrack;

    ReplaceSessionRunnableB(PlayerTrackHandler handler, VideoInfo videoInfo, PlayVideoInfo playVideoInfo, PlayTimeTracker playTimeTrack) {
        this.handler = handler;
        this.videoInfo = videoInfo;
        this.playVideoInfo = playVideoInfo;
        this.playTimeTrack = playTimeTrack;
    }

    public void run() {

        handler.playerTrack.endSession(handler.playerTrack.session, videoInfo);
        handler.playerTrack.session = new PlaySession(handler.playerTrack.context, playVideoInfo, handler.playerTrack.statsHolder,
                handler.playerTrack);
        handler.playerTrack.session.start();
        // Set after start, from PlayerUtil.isLocalPlay on the shared context, so later error
        // reports see the new value.
        handler.playerTrack.isLive = PlayerUtil.isLocalPlay(handler.playerTrack.context);
        // A non-null argument only enables the restart; statsHolder's own tracker is the one that
        // starts timing.
        if (playTimeTrack != null) {
            handler.playerTrack.statsHolder.getPlayTimeTracker().startTiming();
        }
    }

}
