// Stand-in for the Youku player service's error (com.youku.playerservice.error.ErrorInfo): its code.
package com.youku.playerservice.error;

public class ErrorInfo {

    private final int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
