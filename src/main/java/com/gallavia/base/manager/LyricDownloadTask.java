/*
 * run fetches the body on its own thread, decodes it, and stores the text in result. Each outcome
 * is posted to the manager's main-thread handler as a small Runnable that calls the listener. A
 * non-200 status, an IOException and a null parse all end as an empty string.
 */
package com.gallavia.base.manager;

import com.melnodex.child.story.data.parser.ParseResult;
import com.melnodex.child.story.data.parser.StringParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one lyric over HTTP and reports it through the manager's listener.
 */
class LyricDownloadTask implements Runnable {
    final LyricDownloadManager manager;
    final String url;
    /**
     * Set on the download thread just before ResultReport is posted; ResultReport reads it on the
     * main thread.
     */
    String result;

    LyricDownloadTask(LyricDownloadManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            byte[] data = fetch(url);
            if (data == null) {
                manager.handler.post(new BadStatusReport(this));
                return;
            }
            // Lyric files are served encoded, as for the player: decoded the same way.
            ParseResult<String> text = StringParser.getInstance().parseResult(data);
            // A null parse gives the same empty string the listener gets on failure.
            result = text == null ? "" : text.data;
            manager.handler.post(new ResultReport(this));
        } catch (IOException e) {
            // Any IOException, whether a bad url, a timeout or a read error, is reported as an
            // empty lyric.
            manager.handler.post(new FailureReport(this));
        }
    }

    /**
     * The body of a 200 answer, or null for any other status.
     */
    static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds each to connect and between reads; a longer stall throws
        // SocketTimeoutException, which ends in run's IOException branch.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any status but 200, including 204 or 206, returns null, and run reports it as a bad
            // status.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream; it gives 0 only for an empty buffer, so the > 0
            // test stops at the end.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on every path, after a full read, a non-200 status or a throwing read, so the
            // connection is always released.
            conn.disconnect();
        }
    }

    private static class BadStatusReport
            implements Runnable {
        final LyricDownloadTask task;

        BadStatusReport(LyricDownloadTask lyricDownloadTask) {
            this.task = lyricDownloadTask;
        }

        @Override
        public void run() {
            this.task.manager.listener.onResult("");
        }
    }

    private static class ResultReport
            implements Runnable {
        final LyricDownloadTask task;

        ResultReport(LyricDownloadTask lyricDownloadTask) {
            this.task = lyricDownloadTask;
        }

        @Override
        public void run() {
            this.task.manager.listener.onResult(this.task.result);
        }
    }

    private static class FailureReport
            implements Runnable {
        final LyricDownloadTask task;

        FailureReport(LyricDownloadTask lyricDownloadTask) {
            this.task = lyricDownloadTask;
        }

        @Override
        public void run() {
            this.task.manager.listener.onResult("");
        }
    }
}
