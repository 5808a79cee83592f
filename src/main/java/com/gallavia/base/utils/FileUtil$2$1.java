package com.gallavia.base.utils;

class FileUtil$2$1
implements Runnable {
    final FileDownloadCallback callback;

    FileUtil$2$1(FileDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Tells the listener that the download has started.
        this.callback.listener.onStart();
    }
}
