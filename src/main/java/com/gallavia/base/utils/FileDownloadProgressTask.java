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
            FileUtil.handler.post(new FileUtil$1$1(this, percent));
        }
    }
}
