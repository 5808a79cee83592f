package com.gallavia.base.utils;

class FileUtil$2$3
implements Runnable {
    final FileDownloadCallback callback;
    final boolean isSuccess;

    FileUtil$2$3(FileDownloadCallback callback, boolean isSuccess) {
        this.callback = callback;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        // On failure the listener receives an empty string, never the callback's stored result.
        if (this.isSuccess) {
            this.callback.listener.onResult(this.callback.result);
        } else {
            this.callback.listener.onResult("");
        }
    }
}
