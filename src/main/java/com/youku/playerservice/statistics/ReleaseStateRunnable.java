/*
 * Defers one call to playerTrack.onPlaybackState, passing true plus the state before release, the
 * release state and both video objects, so the update happens when the runnable is executed rather
 * than when it is built.
 */
package com.youku.playerservice.statistics;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;

class ReleaseStateRunnable implements Runnable {
    final PlayerTrackHandler handler;

    final int currentState;
    final int releaseState;
    final PlayVideoInfo playVideoInfo;
    final VideoInfo videoInfo;

    ReleaseStateRunnable(PlayerTrackHandler handler, int currentState, int releaseState, PlayVideoInfo playVideoInfo, VideoInfo videoInfo) {
        this.handler = handler;
        this.currentState = currentState;
        this.releaseState = releaseState;
        this.playVideoInfo = playVideoInfo;
        this.videoInfo = videoInfo;
    }

    public void run() {
        handler.playerTrack.onPlaybackState(true, currentState, releaseState, playVideoInfo, videoInfo);
    }
}
