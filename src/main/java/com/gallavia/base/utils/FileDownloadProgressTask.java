package com.gallavia.base.utils;

/**
 * Reports a download's percent to the listener, once for each new value.
 */
class FileDownloadProgressTask {
    final FileUtil.DownloadListener listener;
    private int last = -1;

    FileDownloadProgressTask(FileUtil.DownloadListener listener) {
        this.listener = listener;
    }

    void update(int percent) {
        if (percent != last) {
            last = percent;
            FileUtil.handler.post(new ProgressReport(this, percent));
        }
    }

    private static class ProgressReport
            implements Runnable {
        final FileDownloadProgressTask task;
        /**
         * Each runnable captures its own percent at creation, so every posted update reports its own
         * value.
         */
        final int percent;

        ProgressReport(FileDownloadProgressTask fileDownloadProgressTask, int percent) {
            this.task = fileDownloadProgressTask;
            this.percent = percent;
        }

        @Override
        public void run() {
            this.task.listener.onProgress(this.percent);
        }
    }
}
