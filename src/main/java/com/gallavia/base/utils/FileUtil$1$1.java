package com.gallavia.base.utils;

class FileUtil$1$1
implements Runnable {
    final FileDownloadProgressTask task;
    /**
     * Each runnable captures its own percent at creation, so every posted update reports its own
     * value.
     */
    final int val$finalPercent;

     FileUtil$1$1(FileDownloadProgressTask fileDownloadProgressTask, int finalPercent) {
        this.task = fileDownloadProgressTask;
        this.val$finalPercent = finalPercent;
    }

    @Override
    public void run() {
        this.task.listener.onProgress(this.val$finalPercent);
    }
}
