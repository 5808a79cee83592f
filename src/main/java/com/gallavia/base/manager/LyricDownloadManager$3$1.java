package com.gallavia.base.manager;

/**
 * Reports an empty string to the listener reached through the task's manager.
 */
class LyricDownloadManager$3$1
implements Runnable {
    final LyricDownloadTask task;

    LyricDownloadManager$3$1(LyricDownloadTask lyricDownloadTask) {
        this.task = lyricDownloadTask;
    }

    @Override
    public void run() {
        // The same empty string as the other paths, so the listener cannot tell them apart.
        this.task.manager.listener.onResult("");
    }
}
