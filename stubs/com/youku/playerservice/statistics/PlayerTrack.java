// Stand-in for the Youku player service's play tracking (com.youku.playerservice.statistics):
// the current session and its state; no analytics server is reached.
package com.youku.playerservice.statistics;

import android.content.Context;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;

class PlayerTrack {

    final Context context;
    final StatsHolder statsHolder = new StatsHolder();
    final Reporter reporter = new Reporter();
    PlaySession session;
    boolean isLive;
    boolean realStartPending;
    int playbackState;

    PlayerTrack(Context context, PlayVideoInfo playVideoInfo) {
        this.context = context;
        this.session = new PlaySession(context, playVideoInfo, statsHolder, this);
    }

    void endSession(PlaySession session, VideoInfo videoInfo) {
        statsHolder.getPlayTimeTracker().stopTiming();
    }

    void onIncomeInterval(int interval) {
    }

    void onDownloadSpeed(Object speeds) {
    }

    /** Extra codes 10000 to 19999 (e.g. 14000) are the network errors. */
    boolean isNetworkError(int what, int extra) {
        return extra >= 10000 && extra < 20000;
    }

    void onPlaybackState(boolean released, int currentState, int releaseState, PlayVideoInfo playVideoInfo,
            VideoInfo videoInfo) {
        playbackState = released ? releaseState : currentState;
    }
}
