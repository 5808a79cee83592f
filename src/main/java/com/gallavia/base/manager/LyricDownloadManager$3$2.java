package com.gallavia.base.manager;

/**
 * Delivers the task's result to the manager's listener.
 */
class LyricDownloadManager$3$2
implements Runnable {
    final LyricDownloadTask task;

    LyricDownloadManager$3$2(LyricDownloadTask lyricDownloadTask) {
        this.task = lyricDownloadTask;
    }

    @Override
    public void run() {
        // The result is read when this runs, not when the runnable is created.
        this.task.manager.listener.onResult(this.task.result);
    }
}
