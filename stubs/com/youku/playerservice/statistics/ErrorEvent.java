// Stand-in for the Youku player service's error event (com.youku.playerservice.statistics).
package com.youku.playerservice.statistics;

import com.youku.playerservice.error.ErrorInfo;

class ErrorEvent {

    final ErrorInfo error;
    final int errorType;
    final boolean fatal;

    ErrorEvent(ErrorInfo error, int errorType, boolean fatal) {
        this.error = error;
        this.errorType = errorType;
        this.fatal = fatal;
    }
}
