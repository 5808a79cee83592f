// Stand-in for the Youku player service's track handler (com.youku.playerservice.statistics):
// runs the play tracking runnables against its PlayerTrack; no analytics server is reached.
package com.youku.playerservice.statistics;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.error.ErrorInfo;

class PlayerTrackHandler {

    final PlayerTrack playerTrack;

    PlayerTrackHandler(PlayerTrack playerTrack) {
        this.playerTrack = playerTrack;
    }

    String buildErrorCode(String errorCode, ErrorInfo e) {
        return errorCode;
    }

    void resetTracking(PlayVideoInfo playVideoInfo) {
        playerTrack.realStartPending = true;
    }

    void onRealVideoStart() {
        playerTrack.realStartPending = false;
    }
}
