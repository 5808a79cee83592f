/*
 * Wraps a FileUtil.DownloadListener for FileDownloadTask and posts onProgress to FileUtil's
 * main-thread handler only when the percent differs from the last one sent.
 */
package com.gallavia.base.utils;

/**
 * Reports a download's percent to the listener, once for each new value.
 */
class FileDownloadProgressReporter {
    final FileUtil.DownloadListener listener;
    /**
     * -1 lies outside 0 to 100, so the first update is always sent, even 0. A repeated value such
     * as 42 followed by 42 posts only once.
     */
    private int last = -1;

    FileDownloadProgressReporter(FileUtil.DownloadListener listener) {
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
        final FileDownloadProgressReporter reporter;
        final int percent;

        ProgressReport(FileDownloadProgressReporter reporter, int percent) {
            this.reporter = reporter;
            this.percent = percent;
        }

        @Override
        public void run() {
            this.reporter.listener.onProgress(this.percent);
        }
    }
}
