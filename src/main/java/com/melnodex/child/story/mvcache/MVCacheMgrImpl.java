package com.melnodex.child.story.mvcache;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video cache: finds the address a video plays from, plays a video from its cached file when
 * there is one, and otherwise caches it into the download folder while it plays. Observers of
 * OBSERVER_MVCACHE hear each step.
 */
public class MVCacheMgrImpl {

    static boolean useWoProxy;

    Uri cacheUri;
    Uri localUri;
    int retryCount;
    int errorCount;
    UrlResolver urlResolver = new UrlResolver();
    CommonBean mv;
    boolean isDownloading;
    boolean isCompleted;
    boolean isCanceled;

    private String quality;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Turns the address of a video into the one the player opens.
     */
    public static class UrlResolver {
        public String resolve(String url) {
            return url;
        }

        /**
         * The cached file of this video in this quality, or null when it must be streamed.
         */
        public Uri getPlayUri(CommonBean mv, String quality) {
            String path = DuoMvCacheMgr.getInstance().getCacheFile(mv, quality);
            return path == null ? null : Uri.fromFile(new File(path));
        }
    }

    private static void post(MessageManager.Caller<?> caller) {
        MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, caller);
    }

    public static void setUseWoProxy(boolean use) {
        useWoProxy = use;
        post(new MVCacheMgrImpl$18());
    }

    /**
     * Starts a play session and clears cache files older than a week.
     */
    public void start() {
        retryCount = 0;
        errorCount = 0;
        isCanceled = false;
        post(new MVCacheMgrImpl$18());
        worker.execute(new MVCacheMgrImpl$19(this));
    }

    public void stop() {
        isCanceled = true;
        isDownloading = false;
        post(new MVCacheMgrImpl$11(this));
    }

    private static String cachePath(CommonBean mv, String quality) {
        return StoragePaths.getDir(2) + mv.resourceId + "_" + quality + ".mp4";
    }

    /**
     * The finished cache file of this video in this quality, or null.
     */
    public String getCacheFile(CommonBean mv, String quality) {
        if (mv == null) {
            return null;
        }
        File file = new File(cachePath(mv, quality));
        return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    /**
     * Finds where this video plays from: its cached file, or the network address (resolved on a
     * worker thread) while the video is cached in the background.
     */
    public void requestMvUrl(CommonBean mv, String quality) {
        if (mv == null) {
            return;
        }
        boolean same = this.mv != null && this.mv.resourceId == mv.resourceId;
        this.mv = mv;
        this.quality = quality;
        if (!same) {
            retryCount = 0;
            errorCount = 0;
            isCompleted = false;
            cacheUri = null;
        }
        String cached = getCacheFile(mv, quality);
        if (cached != null) {
            localUri = Uri.fromFile(new File(cached));
            post(new MVCacheMgrImpl$16(this));
            post(new MVCacheMgrImpl$2(this, localUri));
            return;
        }
        if (same && cacheUri != null) {
            post(new MVCacheMgrImpl$1(this));
            post(new MVCacheMgrImpl$3(this));
        }
        retryCount++;
        post(new MVCacheMgrImpl$7(this));
        new Thread(new MVCacheMgrImpl$4(this, mv.getBaseUrl(), mv.resourceId)).start();
        File partial = new File(cachePath(mv, quality) + ".temp");
        if (partial.exists()) {
            resumeCache(partial.length(), quality, cachePath(mv, quality));
        } else if (!isDownloading && !isCompleted) {
            worker.execute(new MVCacheMgrImpl$10(this, quality));
        }
    }

    /**
     * Asks again for the address of a video whose playback broke off. False once the address
     * requests are spent, as the request itself then gives up.
     */
    public boolean retryAt(CommonBean mv, String quality) {
        errorCount++;
        if (retryCount >= 5 || errorCount > 10) {
            return false;
        }
        requestMvUrl(mv, quality);
        return true;
    }

    /**
     * Starts caching the current video in this quality.
     */
    void startCache(String quality) {
        if (mv == null || isCanceled) {
            return;
        }
        isDownloading = true;
        isCompleted = false;
        new MVCacheMgrImpl$9(this, mv, quality).run();
    }

    /**
     * Goes on caching into a file that a former session left unfinished.
     */
    private void resumeCache(long oldFileSize, String quality, String savePath) {
        isDownloading = true;
        post(new MVCacheMgrImpl$15(this, oldFileSize));
        MessageManager.getInstance().postRunner(new MVCacheMgrImpl$5(this, quality, savePath));
        post(new MVCacheMgrImpl$6(this, savePath));
    }

    /**
     * Seeking beyond what is buffered is allowed unless the video is still being cached.
     */
    public boolean canSeek() {
        return !isDownloading || isCompleted;
    }

    /**
     * After a seek the observers start over and the caching goes on.
     */
    public void markSeek() {
        post(new MVCacheMgrImpl$17(this));
        if (quality != null && !isCompleted) {
            worker.execute(new MVCacheMgrImpl$12(this, quality));
        }
    }

    /**
     * Deletes the cache of this video in this quality.
     */
    public void clearCache(CommonBean mv, String quality) {
        if (mv == null) {
            return;
        }
        com.melnodex.child.story.download.DownloadMgr.getInstance().deleteTask(mv, quality);
        if (this.mv != null && this.mv.resourceId == mv.resourceId) {
            cacheUri = null;
            localUri = null;
            isDownloading = false;
            isCompleted = false;
            post(new MVCacheMgrImpl$13(this));
        }
        post(new MVCacheMgrImpl$8(this));
    }

    /**
     * Drops what the observers hold, as when the player goes away.
     */
    public void release() {
        post(new MVCacheMgrImpl$14(this));
    }
}
