// Stand-in for the Youku player service's play reporter (com.youku.playerservice.statistics):
// gathers what would be reported; no analytics server is reached.
package com.youku.playerservice.statistics;

import android.content.Context;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.VideoInfo;

class Reporter {

    final StringBuilder info = new StringBuilder();
    int enableAASC;
    int loadingCount;
    String lastErrorCode;

    void setEnableAASC(int enableAASC) {
        this.enableAASC = enableAASC;
    }

    void addInfo(Object o) {
        info.append(o).append(';');
    }

    void reportError(Context context, String errorCode, PlayVideoInfo playVideoInfo, VideoInfo videoInfo,
            ErrorEvent event) {
        lastErrorCode = errorCode;
    }

    void endLoading(Object o) {
        addInfo(o);
    }

    void onStartLoading() {
        loadingCount++;
    }

    void onEndLoading() {
    }
}
