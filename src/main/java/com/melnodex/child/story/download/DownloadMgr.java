package com.melnodex.child.story.download;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads of videos by quality into the download folder, one file per video and quality
 * ("rid_quality.mp4"), as the video cache plays them back.
 */
public class DownloadMgr {

    private static final DownloadMgr INSTANCE = new DownloadMgr();

    /**
     * Keyed by "rid_quality". An entry stays until deleteTask, so a finished download still blocks
     * a new start.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DownloadMgr getInstance() {
        return INSTANCE;
    }

    public static DownloadMgr getLocalInstance() {
        return INSTANCE;
    }

    private static String keyOf(CommonBean bean, String quality) {
        return bean.resourceId + "_" + quality;
    }

    /**
     * The file of this video in this quality, whether or not it is there yet.
     */
    private static String pathOf(CommonBean bean, String quality) {
        // The folder is joined with no separator added. For example, resourceId 42 and quality
        // "hd" give 42_hd.mp4 in that folder.
        return StoragePaths.getDir(2) + keyOf(bean, quality) + ".mp4";
    }

    public void startDownload(CommonBean bean, String quality, String savePath) {
        // Only one task per video and quality; a second start is ignored.
        if (bean == null || tasks.containsKey(keyOf(bean, quality))) {
            return;
        }
        CommonBean target = CommonBean.copy(bean);
        // The save path goes in extraImage, which is where DownloadRecord reads it.
        target.extraImage = savePath;
        DownloadTask task = new DownloadTask(target, null, null);
        tasks.put(keyOf(bean, quality), task);
        task.start();
    }

    /**
     * Stops this download and deletes what it wrote.
     */
    public void deleteTask(CommonBean bean, String quality) {
        if (bean == null) {
            return;
        }
        DownloadTask task = tasks.remove(keyOf(bean, quality));
        if (task != null) {
            task.cancel();
        }
        String path = pathOf(bean, quality);
        // The part file uses the ".temp" suffix, the same one DownloadRecord uses for its cache
        // file.
        new File(path + ".temp").delete();
        new File(path).delete();
    }

    /**
     * The finished file of this video in this quality, or null.
     */
    public String getLocalPath(CommonBean bean, String quality) {
        if (bean == null) {
            return null;
        }
        DownloadTask task = tasks.get(keyOf(bean, quality));
        // A file whose task has not completed is not reported, even if the file exists.
        if (task != null && task.getStatus() != DownloadStatus.COMPELETED) {
            return null;
        }
        File file = new File(pathOf(bean, quality));
        // An empty file counts as absent.
        return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    /**
     * The address to play this video from when it is on the device, else null.
     */
    public Uri getPlayUri(CommonBean bean, String quality) {
        String path = getLocalPath(bean, quality);
        return path == null ? null : Uri.fromFile(new File(path));
    }
}
