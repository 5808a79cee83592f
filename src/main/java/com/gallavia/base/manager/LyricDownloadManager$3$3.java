package com.gallavia.base.manager;

/**
 * Another empty-result path to the same listener.
 */
class LyricDownloadManager$3$3
implements Runnable {
    final LyricDownloadTask task;

    LyricDownloadManager$3$3(LyricDownloadTask lyricDownloadTask) {
        this.task = lyricDownloadTask;
    }

    @Override
    public void run() {
        this.task.manager.listener.onResult("");
    }
}
