/*
 * Finds where a video plays from and keeps its cache up to date, telling every MVCacheMessage
 * observer of OBSERVER_MVCACHE what happens through small Caller classes. requestMvUrl is the main
 * path: a finished cache file is handed over at once; otherwise the address is fetched on a new
 * thread (possibly switched to a new address or followed through one redirect) while the video is
 * cached, or an unfinished file is resumed, through DownloadMgr. retryAt, start and a new video
 * drive the retry and error counters that the address thread checks. Callers run on the main
 * thread, while cache starts and old-file cleaning run on one worker thread.
 */
package com.melnodex.child.story.mvcache;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.data.mgr.DataPathMgr;
import com.melnodex.child.story.download.DownloadMgr;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;
import com.melnodex.child.story.thirdparty.analytics.AnalyticsTracker;
import com.melnodex.child.story.util.NetworkStateUtil;
import lib.common.base.io.FileUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video cache: finds the address a video plays from, plays a video from its cached file when
 * there is one, and otherwise caches it into the download folder while it plays. Observers of
 * OBSERVER_MVCACHE hear each step.
 */
public class MVCacheMgrImpl {

    /**
     * Static, so it is shared by every instance; WoProxyCaller sends the value current when it
     * runs.
     */
    static boolean useWoProxy;

    /**
     * Cleared for a new video and by clearCache; CacheUriCaller and CacheUriAsLocalCaller read it
     * when they run, not when they are posted.
     */
    Uri cacheUri;
    /**
     * Set when requestMvUrl finds a finished cache file; LocalFileCacheUriCaller reads it at
     * delivery.
     */
    Uri localUri;
    /**
     * Address requests for the current video, counted up in requestMvUrl; reset to 0 by start and
     * when another video is requested.
     */
    int retryCount;
    /**
     * Counted up only by retryAt; reset together with retryCount.
     */
    int errorCount;
    UrlResolver urlResolver = new UrlResolver();
    /**
     * The video of the latest request; two beans count as the same video when their resourceId is
     * equal.
     */
    CommonBean mv;
    /**
     * Set by startCache and resumeCache; stop and clearCache clear isDownloading, and the
     * save-path callers set isCompleted.
     */
    boolean isDownloading;
    boolean isCompleted;
    /**
     * Makes startCache return without caching until a save-path caller clears it or start() runs.
     */
    boolean isCanceled;

    private String quality;
    /**
     * One thread, so cleaning and cache starts run one at a time in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Turns the address of a video into the one the player opens.
     */
    public static class UrlResolver {
        public String resolve(String url) {
            // The address is returned unchanged, so a null or empty address stays as it is.
            return url;
        }

        /**
         * The cached file of this video in this quality, or null when it must be streamed.
         */
        public Uri getPlayUri(CommonBean mv, String quality) {
            // Looks the file up through the shared instance from DuoMvCacheMgr, not through the
            // manager that owns this resolver.
            String path = DuoMvCacheMgr.getInstance().getCacheFile(mv, quality);
            return path == null ? null : Uri.fromFile(new File(path));
        }
    }

    private static void post(MessageManager.Caller<?> caller) {
        // Each caller reaches every MVCacheMessage observer on the main thread, at once when
        // posted from it.
        MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, caller);
    }

    public static void setUseWoProxy(boolean use) {
        // The flag is set before the post, so observers get the new value.
        useWoProxy = use;
        post(new WoProxyCaller());
    }

    /**
     * Starts a play session and clears cache files older than a week.
     */
    public void start() {
        // Counters and the cancel flag start over, but mv, isCompleted and the URIs stay, so a
        // following request for the same video is still treated as the same one.
        retryCount = 0;
        errorCount = 0;
        isCanceled = false;
        post(new WoProxyCaller());
        // Cleaning runs on the worker, ahead of any cache start submitted later.
        worker.execute(new OldCacheCleaner(this));
    }

    public void stop() {
        // Queued cache starts then return early; downloads that DownloadMgr has already begun are
        // not touched here.
        isCanceled = true;
        isDownloading = false;
        post(new ClearOnStopCaller(this));
    }

    private static String cachePath(CommonBean mv, String quality) {
        // For resourceId 42 and quality "MP4" this gives the folder of getDir(2) followed by
        // "42_MP4.mp4"; the unfinished file adds ".temp".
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
        // An empty file counts as no cache, so a zero-length leftover is not played.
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
        // Decided before this.mv is replaced, so it compares the previous video with the new one.
        boolean same = this.mv != null && this.mv.resourceId == mv.resourceId;
        this.mv = mv;
        this.quality = quality;
        if (!same) {
            retryCount = 0;
            errorCount = 0;
            isCompleted = false;
            cacheUri = null;
        }
        // A finished file ends the request here: no address thread starts and retryCount is not
        // counted up.
        String cached = getCacheFile(mv, quality);
        if (cached != null) {
            localUri = Uri.fromFile(new File(cached));
            post(new LocalFileCacheUriCaller(this));
            post(new LocalFileUriCaller(this, localUri));
            return;
        }
        // For a repeated request, observers first get the cacheUri already known, and a fresh
        // address is still fetched below.
        if (same && cacheUri != null) {
            post(new CacheUriCaller(this));
            post(new CacheUriAsLocalCaller(this));
        }
        // Counted before the thread starts, so the task sees the new value: a new video's first
        // request gives 1 and fetches the usual address, and the second for the same video gives 2
        // and asks NetworkConfig for a new one.
        retryCount++;
        post(new ResetOnRequestCaller(this));
        new Thread(new UrlRequestTask(this, mv.getBaseUrl(), mv.resourceId)).start();
        // An unfinished file from an earlier session is resumed from its present length instead of
        // a new download being started.
        File partial = new File(cachePath(mv, quality) + ".temp");
        if (partial.exists()) {
            resumeCache(partial.length(), quality, cachePath(mv, quality));
        } else if (!isDownloading && !isCompleted) {
            // Both flags false means no cache is under way or done, so a new one is queued on the
            // worker.
            worker.execute(new StartCacheTask(this, quality));
        }
    }

    /**
     * Asks again for the address of a video whose playback broke off. False once the address
     * requests are spent, as the request itself then gives up.
     */
    public boolean retryAt(CommonBean mv, String quality) {
        // Counted before the check, so the eleventh call since the last reset returns false; five
        // address requests since then also give false.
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
        // Runs on the worker thread, so a stop() that came after the task was queued still
        // prevents the download.
        if (mv == null || isCanceled) {
            return;
        }
        isDownloading = true;
        isCompleted = false;
        // run() is called directly, so the task runs on this worker thread and not through an
        // executor.
        new CacheDownloadTask(this, mv, quality).run();
    }

    /**
     * Goes on caching into a file that a former session left unfinished.
     */
    private void resumeCache(long oldFileSize, String quality, String savePath) {
        isDownloading = true;
        // Posted before the download is queued: when called on the main thread, observers get the
        // old size and the save path at once, and ResumeDownloadRunner starts the download
        // afterwards, since postRunner always queues.
        post(new OldFileSizeCaller(this, oldFileSize));
        MessageManager.getInstance().postRunner(new ResumeDownloadRunner(this, quality, savePath));
        post(new ResumedSavePathCaller(this, savePath));
    }

    /**
     * Seeking beyond what is buffered is allowed unless the video is still being cached.
     */
    public boolean canSeek() {
        // Not downloading gives true, downloading but completed gives true, downloading and not
        // completed gives false.
        return !isDownloading || isCompleted;
    }

    /**
     * After a seek the observers start over and the caching goes on.
     */
    public void markSeek() {
        post(new ResetOnSeekCaller(this));
        // quality is null until the first request, so a seek before any request only resets
        // observers.
        if (quality != null && !isCompleted) {
            worker.execute(new StartCacheAfterSeekTask(this, quality));
        }
    }

    /**
     * Deletes the cache of this video in this quality.
     */
    public void clearCache(CommonBean mv, String quality) {
        if (mv == null) {
            return;
        }
        // The download task is deleted whichever video is current.
        com.melnodex.child.story.download.DownloadMgr.getInstance().deleteTask(mv, quality);
        // State and observers are cleared only when the deleted video is the current one; the
        // reset below goes out in either case.
        if (this.mv != null && this.mv.resourceId == mv.resourceId) {
            cacheUri = null;
            localUri = null;
            isDownloading = false;
            isCompleted = false;
            post(new ClearOnDeleteCaller(this));
        }
        post(new ResetOnClearCaller(this));
    }

    /**
     * Drops what the observers hold, as when the player goes away.
     */
    public void release() {
        post(new ClearOnReleaseCaller(this));
    }

    static class CacheUriCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        CacheUriCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void call() {
            // Sends the manager's cacheUri as it stands when this runs.
            ob.setCacheUri(this.outer.cacheUri);
        }
    }

    static class LocalFileUriCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;
        final Uri cacheUri;

        LocalFileUriCaller(MVCacheMgrImpl outer, Uri cacheUri) {
            super();
            this.outer = outer;
            this.cacheUri = cacheUri;
        }

        /**
         * Passes the captured cacheUri with the flag set to true. By contrast, CacheUriAsLocalCaller sends the manager's
         * current cacheUri with false.
         */
        @Override
        public void call() {
            ob.setLocalUri(this.cacheUri, true);
        }
    }

    static class CacheUriAsLocalCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        CacheUriAsLocalCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void call() {
            // Uses the manager's cacheUri as read at delivery, with the flag set to false, unlike LocalFileUriCaller.
            ob.setLocalUri(this.outer.cacheUri, false);
        }
    }

    static class UrlRequestTask implements Runnable {
        /**
         * Runs on its own thread and reads the counters there, so it checks the values as they are
         * when it runs.
         */
        final MVCacheMgrImpl outer;
        final String ori_url;
        final long rid;

        UrlRequestTask(MVCacheMgrImpl outer, String ori_url, long rid) {
            this.outer = outer;
            this.ori_url = ori_url;
            this.rid = rid;
        }

        @Override
        public void run() {
            String url = this.ori_url;
            // No network sends status 3 straight away, without checking the counters.
            if (!NetworkStateUtil.isConnected2()) {
                MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new NoNetworkCaller(this));
            } else if (this.outer.retryCount <= 5 && this.outer.errorCount <= 10) {
                // Either a repeated request (retryCount above 1) or more than seven errors
                // switches to the address from NetworkConfig; an empty answer keeps the old
                // address.
                if (this.outer.retryCount > 1 || this.outer.errorCount > 7) {
                    // A report is sent only when the global params hold a play_from value.
                    if (App.getGlobalParams().get("play_from") != null) {
                        AnalysisMgr.reportEvent("play_get_new_url", (String)App.getGlobalParams().get("play_from"), "&rid=" + this.rid);
                    }

                    String newUrl = NetworkConfig.getNewUrl(url);
                    if (!StringUtils.isEmpty(newUrl)) {
                        AppLog.d("Video_mvcachemgr", "切换新的下载地址，：" + newUrl);
                        url = newUrl;
                    }
                }

                // An empty address or no resolver sends status 1 through NoUrlCaller instead.
                if (!TextUtils.isEmpty(url) && this.outer.urlResolver != null) {
                    AppLog.d("Video_mvcachemgr", "4.threadRequestMVUrl, online url:" + url);
                    String host = null;

                    try {
                        // 0 skips the redirect check; any other value checks for one, and 2 asks
                        // with HEAD instead of the default GET.
                        int cdnMode = AppConfig.SERVER_CONF.getDeal302();
                        if (cdnMode != 0) {
                            HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
                            // Redirects are not followed, so the response code shows a 301 or 302
                            // and its Location header gives the final address.
                            connection.setInstanceFollowRedirects(false);
                            if (cdnMode == 2) {
                                connection.setRequestMethod("HEAD");
                            }

                            if (connection.getResponseCode() == 302 || connection.getResponseCode() == 301) {
                                url = connection.getHeaderField("Location");
                                AppLog.i("Video_mvcachemgr", "cdn url 302跳转，location:" + url);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure of the check leaves the address as it was.
                        e.printStackTrace();
                    }

                    try {
                        // The host is used only for the host_result event; if it cannot be read it
                        // stays null and no event is sent.
                        host = Uri.parse(url).getHost();
                        AppLog.i("Video_mvcachemgr", "local host:" + host);
                    } catch (Exception e) {
                        // a url whose host cannot be parsed is reported without a host
                    }

                    String localMvUrl;
                    if (this.outer.urlResolver == null) {
                        localMvUrl = null;
                    } else {
                        // With the default resolver the address is passed on unchanged.
                        localMvUrl = this.outer.urlResolver.resolve(url);
                    }

                    // The result is reported through PlayUrlCaller whether or not resolution succeeded.
                    MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new PlayUrlCaller(this, localMvUrl, host));
                } else {
                    MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new NoUrlCaller(this));
                }
            } else {
                // Past five requests or ten errors the task gives up with status 3, the same
                // status as no network.
                MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new RetriesSpentCaller(this));
            }

        }
    }

    static class NoNetworkCaller extends MessageManager.Caller<MVCacheMessage> {
        final UrlRequestTask parent;

        NoNetworkCaller(UrlRequestTask parent) {
            super();
            this.parent = parent;
        }

        @Override
        public void call() {
            // Same status as RetriesSpentCaller, so observers cannot tell the two cases apart.
            ob.setStatus(3);
        }
    }

    static class RetriesSpentCaller extends MessageManager.Caller<MVCacheMessage> {
        final UrlRequestTask parent;

        RetriesSpentCaller(UrlRequestTask parent) {
            super();
            this.parent = parent;
        }

        @Override
        public void call() {
            ob.setStatus(3);
        }
    }

    /**
     * Runs once per observer, so the host_result event is sent once for each observer that gets
     * the result.
     */
    static class PlayUrlCaller extends MessageManager.Caller<MVCacheMessage> {
        final UrlRequestTask parent;
        final String localMvUrl;
        final String host;

        PlayUrlCaller(UrlRequestTask parent, String localMvUrl, String host) {
            super();
            this.parent = parent;
            this.localMvUrl = localMvUrl;
            this.host = host;
        }

        @Override
        public void call() {
            // A null or empty address sends status 1, like NoUrlCaller.
            if (TextUtils.isEmpty(this.localMvUrl)) {
                ob.setStatus(1);
                if (this.host != null) {
                    AnalyticsTracker.onEvent("host_result", this.host + "_fail");
                }
            } else {
                ob.setPlayUri(Uri.parse(this.localMvUrl));
                if (this.host != null) {
                    AnalyticsTracker.onEvent("host_result", this.host + "_suc");
                }
            }

        }
    }

    static class NoUrlCaller extends MessageManager.Caller<MVCacheMessage> {
        final UrlRequestTask parent;

        NoUrlCaller(UrlRequestTask parent) {
            super();
            this.parent = parent;
        }

        @Override
        public void call() {
            ob.setStatus(1);
        }
    }

    /**
     * Queued with postRunner, so it runs once on the main thread and not once per observer.
     */
    static class ResumeDownloadRunner extends MessageManager.Runner {
        final MVCacheMgrImpl outer;
        final String mvQuality;
        final String savePath;

        ResumeDownloadRunner(MVCacheMgrImpl outer, String mvQuality, String savePath) {
            super();
            this.outer = outer;
            this.mvQuality = mvQuality;
            this.savePath = savePath;
        }

        @Override
        public void call() {
            // Before the MP4 cache starts, any MP4L task for the same video is deleted.
            if ("MP4".equals(this.mvQuality)) {
                DownloadMgr.getInstance().deleteTask(this.outer.mv, "MP4L");
            }

            DownloadMgr.getInstance().startDownload(this.outer.mv, this.mvQuality, this.savePath);
        }
    }

    static class ResumedSavePathCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;
        final String savePath;

        ResumedSavePathCaller(MVCacheMgrImpl outer, String savePath) {
            super();
            this.outer = outer;
            this.savePath = savePath;
        }

        @Override
        public void call() {
            // These flags are set each time an observer is called, so with no observer attached
            // they keep their former values.
            this.outer.isDownloading = false;
            this.outer.isCompleted = true;
            this.outer.isCanceled = false;
            ob.setSavePath(this.savePath);
        }
    }

    static class ResetOnRequestCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        ResetOnRequestCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        /**
         * Resets observers with status 4, the same reset that ResetOnClearCaller and ResetOnSeekCaller post.
         */
        @Override
        public void call() {
            ob.resetStatus(4);
        }
    }

    static class ResetOnClearCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        ResetOnClearCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        /**
         * Resets observers with status 4, the same reset that ResetOnRequestCaller and ResetOnSeekCaller post.
         */
        @Override
        public void call() {
            ob.resetStatus(4);
        }
    }

    /**
     * Builds the save path and starts the download through the main thread while a worker thread
     * runs it.
     */
    static class CacheDownloadTask implements Runnable {
        final MVCacheMgrImpl outer;
        final CommonBean mv;
        final String mvQuality;

        CacheDownloadTask(MVCacheMgrImpl outer, CommonBean mv, String mvQuality) {
            this.outer = outer;
            this.mv = mv;
            this.mvQuality = mvQuality;
        }

        @Override
        public void run() {
            // Same name pattern as cachePath, with the folder from DataPathMgr.
            String savePath = DataPathMgr.getDir(2) + this.mv.resourceId + "_" + this.mvQuality + ".mp4";
            MessageManager.getInstance().postRunner(new StartDownloadRunner(this, savePath));
            // From the worker both posts go to the same main handler, so the download starts
            // before observers get the save path.
            MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new SavePathCaller(this, savePath));
        }
    }

    static class StartDownloadRunner extends MessageManager.Runner {
        final CacheDownloadTask parent;
        final String savePath;

        StartDownloadRunner(CacheDownloadTask parent, String savePath) {
            super();
            this.parent = parent;
            this.savePath = savePath;
        }

        @Override
        public void call() {
            // Same MP4L deletion as ResumeDownloadRunner; the video is read from the manager when
            // this runs.
            if ("MP4".equals(this.parent.mvQuality)) {
                DownloadMgr.getInstance().deleteTask(this.parent.outer.mv, "MP4L");
            }

            DownloadMgr.getInstance().startDownload(this.parent.outer.mv, this.parent.mvQuality, this.savePath);
        }
    }

    static class SavePathCaller extends MessageManager.Caller<MVCacheMessage> {
        final CacheDownloadTask parent;
        final String savePath;

        SavePathCaller(CacheDownloadTask parent, String savePath) {
            super();
            this.parent = parent;
            this.savePath = savePath;
        }

        @Override
        public void call() {
            // Like ResumedSavePathCaller, the flags are set once per observer called, and not at
            // all when none is attached.
            this.parent.outer.isDownloading = false;
            this.parent.outer.isCompleted = true;
            this.parent.outer.isCanceled = false;
            ob.setSavePath(this.savePath);
        }
    }

    static class StartCacheTask implements Runnable {
        final MVCacheMgrImpl outer;
        final String mvQuality;

        StartCacheTask(MVCacheMgrImpl outer, String mvQuality) {
            this.outer = outer;
            this.mvQuality = mvQuality;
        }

        @Override
        public void run() {
            // Runs on the worker, so it waits behind any cleaning or cache start already queued.
            this.outer.startCache(this.mvQuality);
        }
    }

    static class ClearOnStopCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        ClearOnStopCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void call() {
            // stop(), clearCache for the current video and release() all post this same clear.
            ob.clear();
        }
    }

    /**
     * Defers startCache with the quality captured at construction; it behaves the same as
     * StartCacheTask.
     */
    static class StartCacheAfterSeekTask implements Runnable {
        final MVCacheMgrImpl outer;
        final String mvQuality;

        StartCacheAfterSeekTask(MVCacheMgrImpl outer, String mvQuality) {
            this.outer = outer;
            this.mvQuality = mvQuality;
        }

        @Override
        public void run() {
            this.outer.startCache(this.mvQuality);
        }
    }

    static class ClearOnDeleteCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        ClearOnDeleteCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void call() {
            ob.clear();
        }
    }

    static class ClearOnReleaseCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        ClearOnReleaseCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void call() {
            ob.clear();
        }
    }

    static class OldFileSizeCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;
        final long oldFileSize;

        OldFileSizeCaller(MVCacheMgrImpl outer, long oldFileSize) {
            super();
            this.outer = outer;
            this.oldFileSize = oldFileSize;
        }

        @Override
        public void call() {
            // The size of the unfinished file, read before the download was queued.
            ob.setOldFileSize(this.oldFileSize);
        }
    }

    static class LocalFileCacheUriCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        LocalFileCacheUriCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void call() {
            // Reads localUri when it runs and sends it as the cache address, before
            // LocalFileUriCaller sends the same file as the local address.
            ob.setCacheUri(this.outer.localUri);
        }
    }

    static class ResetOnSeekCaller extends MessageManager.Caller<MVCacheMessage> {
        final MVCacheMgrImpl outer;

        ResetOnSeekCaller(MVCacheMgrImpl outer) {
            super();
            this.outer = outer;
        }

        @Override
        public void call() {
            // Resets observers with status 4. ResetOnRequestCaller and ResetOnClearCaller post the same reset.
            ob.resetStatus(4);
        }
    }

    /**
     * Holds no manager, since the flag it sends is static.
     */
    static final class WoProxyCaller extends MessageManager.Caller<MVCacheMessage> {
        WoProxyCaller() {
        }

        @Override
        public void call() {
            ob.setUseWoProxy(MVCacheMgrImpl.useWoProxy);
        }
    }

    static class OldCacheCleaner implements Runnable {
        final MVCacheMgrImpl outer;

        OldCacheCleaner(MVCacheMgrImpl outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // Cleans folder 13 of DataPathMgr.
            String dirPath = DataPathMgr.getDir(13);
            File[] files = FileUtil.listFiles(dirPath);
            // A missing folder or an empty listing does nothing.
            if (files != null && files.length > 0) {
                try {
                    int count = 0;
                    // Walks from the last file to the first; each file is judged by its own age,
                    // so the order does not change the result.
                    int index = files.length - 1;

                    while (true) {
                        if (index < 0) {
                            AppLog.d("Video_mvcachemgr", "-----autoClearOldCacheFiles--count=" + count);
                            break;
                        }

                        File file = files[index];
                        // cache files older than seven days are removed
                        if (System.currentTimeMillis() - file.lastModified() > 604800000L) {
                            // Counted before delete, whose result is not checked, so the logged
                            // count is the files found old, not those removed.
                            ++count;
                            file.delete();
                        }

                        --index;
                    }
                } catch (Exception e) {
                    // An exception ends the walk, leaving the files not yet reached in place until
                    // the next start().
                    e.printStackTrace();
                }

            }
        }
    }
}
