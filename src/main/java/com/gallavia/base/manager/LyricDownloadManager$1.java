package com.gallavia.base.manager;

/**
 * Reports an empty string to the manager's listener when run.
 */
class LyricDownloadManager$1
implements Runnable {
    final LyricDownloadManager infoCallbackRunnable;

    LyricDownloadManager$1(LyricDownloadManager callback) {
        this.infoCallbackRunnable = callback;
    }

    @Override
    public void run() {
        this.infoCallbackRunnable.listener.onResult("");
    }
}
