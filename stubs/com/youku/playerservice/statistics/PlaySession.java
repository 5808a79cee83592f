// Stand-in for the Youku player service's play session (com.youku.playerservice.statistics): the
// trackers of one play; no analytics server is reached.
package com.youku.playerservice.statistics;

import android.content.Context;
import android.media.MediaPlayer;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;

class PlaySession {

    final Reporter reporter = new Reporter();
    final LoadingTracker loadingTracker = new LoadingTracker();
    final AdController adController = new AdController();
    final Tracker bufferTracker = new Tracker();
    final Tracker realStartTracker = new Tracker();
    final PlayVideoInfo playVideoInfo;
    boolean errorReported;
    boolean started;

    PlaySession(Context context, PlayVideoInfo playVideoInfo, StatsHolder statsHolder, PlayerTrack playerTrack) {
        this.playVideoInfo = playVideoInfo;
    }

    void start() {
        started = true;
    }

    void resetAdState(int state, VideoInfo videoInfo) {
        adController.adPlaying = state != 0;
    }

    void reportError(int what, int extra, PlayVideoInfo playVideoInfo, VideoInfo videoInfo) {
        reporter.addInfo(what + "_" + extra);
        errorReported = true;
    }

    void onErrorHandled(VideoInfo videoInfo) {
        loadingTracker.loading = false;
    }

    static class LoadingTracker {
        boolean loading;

        void startLoading() {
            loading = true;
        }

        void endLoading(VideoInfo videoInfo) {
            loading = false;
        }
    }

    static class AdController {
        boolean adPlaying;

        boolean isAdPlaying() {
            return adPlaying;
        }

        /** True when the error is the ad's: only while an ad plays. */
        boolean onAdError(MediaPlayer mp, int what, int extra, int msg, Object obj, PlayVideoInfo playVideoInfo,
                VideoInfo videoInfo) {
            return adPlaying;
        }
    }

    static class Tracker {
        final StringBuilder info = new StringBuilder();

        void addInfo(String s) {
            info.append(s).append(';');
        }

        void recordRealStart(Object obj, long nativeMainThread) {
            addInfo(String.valueOf(obj));
        }
    }
}
