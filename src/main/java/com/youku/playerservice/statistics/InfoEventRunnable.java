/*
 * Handles one player info event, dispatching on what. A real-video-start stores cache and AASC
 * flags and may record the start. A loop play bumps loopPlayIndex and restarts tracking. Heartbeat
 * values go to playerTrack. Two further codes append obj as text to the buffer tracker or to the
 * reporter. Any other what value is only logged.
 */
package com.youku.playerservice.statistics;

import lib.common.base.log.Logger;
import com.youku.playerservice.PlayVideoInfo;

class InfoEventRunnable implements Runnable {
    final PlayerTrackHandler handler;

    final int what;
    final int arg1;
    final int arg2;
    final Object obj;
    final long nativeMainThread;
    final PlayVideoInfo playVideoInfo;

    InfoEventRunnable(PlayerTrackHandler handler, int what, int arg1, int arg2, Object obj, long nativeMainThread, PlayVideoInfo playVideoInfo) {
        this.handler = handler;
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
        this.nativeMainThread = nativeMainThread;
        this.playVideoInfo = playVideoInfo;
    }

    public void run() {
        Logger.d("NewPlayerTrack", "onInfo:" + what + " arg1:" + arg1 + " arg2:" + arg2 + " obj:" + obj + " native_MainThread:" + nativeMainThread);
        switch (what) {
        case 8002:
            // real video start: arg1 is the play-from-cache flag, arg2 the AASC flag
            Logger.d("NewPlayerTrack", "MEDIA_PREPARE_REAL_VIDEO_START obj:" + obj + "native_MainThread:" + nativeMainThread);
            Logger.d("NewPlayerTrack", "isPlayFromCache:" + arg1);
            // The cache flag is stored as a string, while enableAASC is stored as an int.
            playVideoInfo.getExtras().putString("isPlayFromCache", String.valueOf(arg1));
            playVideoInfo.getExtras().putInt("enableAASC", arg2);
            if (handler.playerTrack.reporter != null) {
                handler.playerTrack.reporter.setEnableAASC(arg2);
            }
            // The start is recorded only when realStartPending is false. The flag is cleared
            // either way, so a pending start suppresses one recording.
            if(!handler.playerTrack.realStartPending)
            handler.playerTrack.session.realStartTracker.recordRealStart(obj, nativeMainThread);
            handler.playerTrack.realStartPending = false;

            break;

        case 3200:
            Logger.d("NewPlayerTrack", "MEDIA_INFO_LOOP_PLAY is received " + obj);
            if (playVideoInfo != null) {
                // Adds one to the stored loop count, e.g. 2 becomes 3. This is skipped when
                // playVideoInfo is null, but tracking is still reset with that value.
                int loopPlayIndex = playVideoInfo.getExtras().getInt("loopPlayIndex") + 1;
                playVideoInfo.getExtras().putInt("loopPlayIndex", loopPlayIndex);
            }
            // Tracking is reset before onRealVideoStart so each loop begins from fresh tracking
            // state.
            handler.resetTracking(playVideoInfo);
            handler.onRealVideoStart();
            break;
        case 60001:
            Logger.d("NewPlayerTrack", "MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL is received " + arg1);
            handler.playerTrack.onIncomeInterval(arg1);
            break;
        case 60002:
            Logger.d("NewPlayerTrack", "MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS is received " + obj);
            handler.playerTrack.onDownloadSpeed(obj);
            break;
        case 4:
            // Skipped when there is no session. String.valueOf turns a null obj into the text
            // "null".
            if (handler.playerTrack.session != null)
                handler.playerTrack.session.bufferTracker.addInfo(String.valueOf(obj));
            break;
        case 1032:
            if (handler.playerTrack.reporter != null) {
                handler.playerTrack.reporter.addInfo(String.valueOf(obj));
            }
            break;

        }
    }
}
