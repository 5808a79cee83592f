/*
 * Runs on the thread that FileUtil.download starts and posts every listener call to FileUtil's
 * main-thread handler. StartReport goes first, then progress through FileDownloadProgressReporter
 * while bytes stream into the file. Last comes either NetworkErrorReport on an IOException or
 * ResultReport otherwise. The saved path is kept in result for ResultReport to read on the main
 * thread.
 */
package com.gallavia.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download: fetches url into file and tells the listener how it went.
 */
class FileDownloadTask implements Runnable {
    final String url;
    final File file;
    final FileUtil.DownloadListener listener;
    /**
     * Set only after the whole body has been written; otherwise it stays null.
     */
    String result;

    FileDownloadTask(String url, File file, FileUtil.DownloadListener listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Posted before the connection opens, so onStart reaches the listener ahead of any
        // progress or result.
        FileUtil.handler.post(new StartReport(this));
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 skips the body and leaves ok false, so ResultReport sends
            // an empty string.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // This is -1 when the server sends no length, and the total > 0 check below then
                // skips every progress report.
                long total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                FileDownloadProgressReporter progress = new FileDownloadProgressReporter(listener);
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // Multiplying before dividing keeps small chunks visible: 4096 of 8192
                        // bytes gives 409600 / 8192 = 50. Doing it in long keeps done * 100 from
                        // overflowing past about 21 MB.
                        progress.update((int) (done * 100 / total));
                    }
                }
                out.close();
                in.close();
                result = file.getAbsolutePath();
                ok = true;
            }
            conn.disconnect();
        } catch (IOException e) {
            // Returns right after posting the fixed network-error message, so no ResultReport
            // follows it.
            FileUtil.handler.post(new NetworkErrorReport(this));
            return;
        }
        FileUtil.handler.post(new ResultReport(this, ok));
    }

    private static class StartReport
            implements Runnable {
        final FileDownloadTask task;

        StartReport(FileDownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            this.task.listener.onStart();
        }
    }

    private static class NetworkErrorReport
            implements Runnable {
        final FileDownloadTask task;

        NetworkErrorReport(FileDownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            this.task.listener.onResult("\u7f51\u7edc\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        }
    }

    private static class ResultReport
            implements Runnable {
        final FileDownloadTask task;
        final boolean isSuccess;

        ResultReport(FileDownloadTask task, boolean isSuccess) {
            this.task = task;
            this.isSuccess = isSuccess;
        }

        @Override
        public void run() {
            // On failure the listener receives an empty string, never the task's stored result.
            if (this.isSuccess) {
                this.task.listener.onResult(this.task.result);
            } else {
                this.task.listener.onResult("");
            }
        }
    }
}
