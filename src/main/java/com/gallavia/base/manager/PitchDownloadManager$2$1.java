package com.gallavia.base.manager;

/**
 * Hands the pitch task's result to the manager's listener.
 */
class PitchDownloadManager$2$1
implements Runnable {
    final PitchDownloadTask task;

    PitchDownloadManager$2$1(PitchDownloadTask pitchDownloadTask) {
        this.task = pitchDownloadTask;
    }

    @Override
    public void run() {
        // The result is read at run time, so later changes to it are included.
        this.task.manager.listener.onResult(this.task.result);
    }
}
