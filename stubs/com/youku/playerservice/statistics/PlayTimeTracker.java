// Stand-in for the Youku player service's play time tracker (com.youku.playerservice.statistics):
// the time played, from startTiming to stopTiming.
package com.youku.playerservice.statistics;

import android.os.SystemClock;

class PlayTimeTracker {

    private long startedAt = -1;
    long playedMs;

    void startTiming() {
        startedAt = SystemClock.elapsedRealtime();
    }

    void stopTiming() {
        if (startedAt >= 0) {
            playedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }
}
