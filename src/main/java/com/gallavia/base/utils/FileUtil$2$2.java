package com.gallavia.base.utils;

class FileUtil$2$2
implements Runnable {
    final FileDownloadCallback callback;

    FileUtil$2$2(FileDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Passes a fixed message string in place of a download result.
        this.callback.listener.onResult("\u7f51\u7edc\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
    }
}
