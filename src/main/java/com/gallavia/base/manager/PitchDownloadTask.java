/*
 * Runs on the thread that PitchDownloadManager.download starts. It fetches the bytes through
 * LyricDownloadTask.fetch and writes them to savePath. It then posts ResultReport to the manager's
 * main-thread handler, which hands result to whichever listener the manager holds at that moment.
 */
package com.gallavia.base.manager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches one pitch file over HTTP, saves it, and reports its path through the manager.
 */
class PitchDownloadTask implements Runnable {
    final PitchDownloadManager manager;
    final String url;
    final String savePath;
    /**
     * Stays null unless the bytes were fetched and written; ResultReport reads it on the main
     * thread.
     */
    String result;

    PitchDownloadTask(PitchDownloadManager manager, String url, String savePath) {
        this.manager = manager;
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        try {
            byte[] data = LyricDownloadTask.fetch(url);
            if (data != null) {
                FileOutputStream out = new FileOutputStream(savePath);
                out.write(data);
                out.close();
                result = savePath;
            }
        } catch (IOException e) {
            result = null;
        }
        // Reached after a write, a null fetch and an IOException alike, so the listener hears of
        // each of these outcomes.
        manager.handler.post(new ResultReport(this));
    }

    private static class ResultReport
            implements Runnable {
        final PitchDownloadTask task;

        ResultReport(PitchDownloadTask pitchDownloadTask) {
            this.task = pitchDownloadTask;
        }

        @Override
        public void run() {
            this.task.manager.listener.onResult(this.task.result);
        }
    }
}
