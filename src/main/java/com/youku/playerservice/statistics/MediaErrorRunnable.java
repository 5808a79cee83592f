/*
 * Routes a MediaPlayer error. The session's ad controller gets the first claim, and a true result
 * ends handling. Otherwise, errors that playerTrack classes as network errors have their payload
 * recorded and are reported. onErrorHandled then runs for every error the ad controller did not
 * claim, including those that were not reported.
 */
package com.youku.playerservice.statistics;

import android.media.MediaPlayer;

import lib.common.base.log.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;
import com.youku.playerservice.util.ErrorCodeCache;

class MediaErrorRunnable implements Runnable {
    final PlayerTrackHandler handler;

    final int what;
    final int extra;
    final int msg;

    final MediaPlayer mp;
    final Object obj;
    final PlayVideoInfo playVideoInfo;
    final VideoInfo videoInfo;

    MediaErrorRunnable(PlayerTrackHandler handler, int what, int extra, int msg, MediaPlayer mp, Object obj, PlayVideoInfo playVideoInfo,
            VideoInfo videoInfo) {
        this.handler = handler;
        this.what = what;
        this.extra = extra;
        this.msg = msg;
        this.mp = mp;
        this.obj = obj;
        this.playVideoInfo = playVideoInfo;
        this.videoInfo = videoInfo;
    }

    public void run() {
        Logger.d("NewPlayerTrack", "onError  what=" + what + " extra=" + extra + "， msg =" + msg);
        if (handler.playerTrack.session.adController.onAdError(mp, what, extra, msg, obj, playVideoInfo, videoInfo)) {
            Logger.d("NewPlayerTrack", "onError  广告异常");
        } else {
            if (handler.playerTrack.isNetworkError(what, extra)) {
                Logger.d("NewPlayerTrack", "播放器出现网络错误 MediaPlayer onError ，what=" + what + "， extra=" + extra + "， msg =" + msg);
                // For extra 14000 the payload text is cached in ErrorCodeCache under that code
                // instead of going to the reporter. Other network errors attach a non-null payload
                // to the reporter before reportError.
                if (extra == 14000) {
                    ErrorCodeCache.getInstance().put(14000, String.valueOf(obj));
                } else {
                    if (null != obj) {
                        handler.playerTrack.session.reporter.addInfo(obj);
                    }
                }
                handler.playerTrack.session.reportError(what, extra, playVideoInfo, videoInfo);
            }
            // Sits outside the network check, so non-network errors still reach onErrorHandled
            // here without any report.
            handler.playerTrack.session.onErrorHandled(videoInfo);
        }

    }
}
