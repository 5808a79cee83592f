package com.gallavia.base.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * Downloads a song's pitch file into a local file and hands the file's path to the listener on
 * the main thread (null when the download failed).
 */
public class PitchDownloadManager {

    public interface Listener {
        void onResult(String path);
    }

    /**
     * One instance serves the whole app, so every caller shares the single listener below.
     */
    private static final PitchDownloadManager sInstance = new PitchDownloadManager();

    public static PitchDownloadManager getInstance() {
        return sInstance;
    }

    /**
     * Only one listener is kept. A later setListener also takes over downloads already running,
     * because the task reads this field when its result is posted.
     */
    Listener listener;
    final Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void download(String url, String savePath) {
        // Each call starts its own thread, and nothing limits how many run at once.
        new Thread(new PitchDownloadTask(this, url, savePath)).start();
    }
}
