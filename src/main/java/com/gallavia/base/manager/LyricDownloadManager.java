package com.gallavia.base.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Downloads a song's lyric text and hands it to the listener on the main thread; an empty string
 * means there is no lyric (no address, or the download failed).
 */
public class LyricDownloadManager {

    public interface Listener {
        void onResult(String lyric);
    }

    private static final LyricDownloadManager sInstance = new LyricDownloadManager();

    public static LyricDownloadManager getInstance() {
        return sInstance;
    }

    /**
     * One listener serves every download. A later setListener replaces it for reports not yet run.
     */
    Listener listener;
    final Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void download(String url) {
        if (TextUtils.isEmpty(url)) {
            // Posted even with no url, so the listener is always called on the main thread, after
            // download returns.
            handler.post(new NoUrlReport(this));
            return;
        }
        // A new thread per download, so several can be in flight and finish in any order.
        new Thread(new LyricDownloadTask(this, url)).start();
    }

    /**
     * Reports an empty string to the manager's listener when run.
     */
    private static class NoUrlReport
            implements Runnable {
        final LyricDownloadManager manager;

        NoUrlReport(LyricDownloadManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // listener has to be set before this runs, or the call throws.
            this.manager.listener.onResult("");
        }
    }
}
