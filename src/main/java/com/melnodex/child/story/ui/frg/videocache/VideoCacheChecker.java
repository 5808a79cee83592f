/*
 * Finds a local video file for a CommonBean so it can be played without streaming. It searches, in
 * turn, the two ENCRYPT_100 cache directories (only when vipLevel > 0), storage directory 2 by
 * id-string file-name patterns, storage directory 3 by the same patterns, and a proxy-cache file
 * named from the item's URL. Network availability, the current player item's framePath and the
 * play or download quality settings decide which of these are searched. Some branches write the
 * found file's quality back through setOverrideQuality. deleteFile removes a file given its Uri.
 */
package com.melnodex.child.story.ui.frg.videocache;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.media.cache.ProxyCacheManager;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import com.melnodex.child.story.ui.util.cache.CacheCipher;
import com.melnodex.child.story.ui.util.cache.CacheFiles;
import com.melnodex.child.story.util.DownloadPathUtil;

import lib.common.base.io.StorageUtils;
import lib.common.base.log.Logger;
import common.lib.core.util.NetUtil;

import java.io.File;

/**
 * 视频缓存检测帮助类
 */

public class VideoCacheChecker {

    /**
     * 检查是否有缓存视频可播放
     *
     * @param itemData 数据
     * @return 若有缓存视频则返回 true;
     */
    public static boolean isCached(CommonBean itemData) {
        // Items with vipLevel > 0 check both ENCRYPT_100 directories first; other items go
        // straight to the plain lookups.
        if (itemData.vipLevel > 0
                && (CacheFiles.findCachedFile(itemData, CacheCipher.ENCRYPT_100.getPrimaryDir()) != null
                || CacheFiles.findCachedFile(itemData, CacheCipher.ENCRYPT_100.getSecondaryDir()) != null)) {
            return true;
        }
        // findPlayableFile runs first, so any override quality it sets is in place before
        // findCachedFile is tried.
        return findPlayableFile(itemData) != null || findCachedFile(itemData) != null;
    }

    /**
     * 查找设置里选定的缓存档次的缓存文件
     */
    public static File findCachedFileByQuality(CommonBean itemData, boolean isForPlay) {
        int selectQuality;
        // Playback lookups use the play quality and download lookups use the download quality.
        if (isForPlay) {
            selectQuality = ShortcutInitializer.getPlayQuality();
        } else {
            selectQuality = ShortcutInitializer.getDownloadQuality();
        }
        try {
            File[] files;
            switch (selectQuality) {
                // Quality 1 accepts any "<id>-*.mp4" file and returns the first listed one whose
                // name does not end in "-0-4.mp4"; with files "42-0-4.mp4" and "42-0-1.mp4", the
                // second is returned.
                case 1:
                    files = StorageUtils.listFiles(StoragePaths.getDir(2),
                            DownloadPathUtil.getIdString(itemData) + "-.*" + ".mp4", null);
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file.exists() && !file.getName().endsWith("-0-4.mp4")) {
                                return file;
                            }
                        }
                    }
                    break;
                // Other qualities need the exact name "<id>-0-<quality>.mp4", so quality 4 looks
                // for "42-0-4.mp4", and only the first listed match is checked.
                default:
                    files = StorageUtils.listFiles(StoragePaths.getDir(2),
                            DownloadPathUtil.getIdString(itemData) + "-0-" + selectQuality + ".mp4", null);
                    if (files != null && files.length > 0 && files[0].exists()) {
                        return files[0];
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
        // Reached when nothing matches or the listing throws.
        return null;
    }

    /**
     * 查找可播放的视频文件
     */
    public static File findPlayableFile(CommonBean itemData) {
        File playableFile = null;
        boolean isDownloadForPlay = false;
        String fromTopic = "";
        //判断是否是下载的文件播放
        if (PlayerManager.getInstance().getCurrent() !=null ){
            // The current item's framePath shows whether playback came from a downloaded list.
            fromTopic = PlayerManager.getInstance().getCurrent().framePath;
        }

        if (TextUtils.equals(fromTopic, "down_video")
                || TextUtils.equals(fromTopic, "down_video_user")) {
            isDownloadForPlay = true;
        }

        boolean unplayable = false;
        if (!NetUtil.isNetAvailable()) {
            unplayable = true;
        }
        // When playback comes from downloads or the network is down, any stored file for the item
        // is taken and the quality setting is not consulted.
        if (isDownloadForPlay || unplayable) {
            File[] files = StorageUtils.listFiles(StoragePaths.getDir(2),
                    DownloadPathUtil.getIdString(itemData) + "-.*" + ".mp4", null);
            if (files != null && files.length > 0 && files[0].exists()) {
                File tmpFile = files[0];
                playableFile = tmpFile;
                try {
                    int quality = 1;
                    if (tmpFile.getName().matches(".*-0-[14].mp4")) { // 文件名以 -0-1 或 -0-4 结尾时取其档次
                        // The character five places from the end is the digit before ".mp4", so
                        // "42-0-4.mp4" gives 4; names that do not match the pattern keep quality
                        // 1.
                        quality = tmpFile.getName().charAt(tmpFile.getName().length() - 5) - '0';
                    }
                    // An exception while parsing leaves the override unchanged, but the file is
                    // still returned.
                    ShortcutInitializer.setOverrideQuality(quality);
                } catch (Exception ignored) {
                }
            }
        } else {
            // When online and not playing from downloads, the play-quality lookup decides, and it
            // may return null.
            playableFile = findCachedFileByQuality(itemData, true);
        }
        return playableFile;
    }

    /**
     * 查找通过文件系统存储的缓存文件
     */
    public static File findCachedFile(CommonBean itemData) {
        try {
            // Offline, any "<id>-*.mp4" in directory 3 is returned and the override quality is
            // forced to 1.
            if (!NetUtil.isNetAvailable()) {
                File[] files = StorageUtils.listFiles(StoragePaths.getDir(3),
                        DownloadPathUtil.getIdString(itemData) + "-.*" + ".mp4", null);
                if (files != null && files.length > 0 && files[0].exists()) {
                    ShortcutInitializer.setOverrideQuality(1);
                    return files[0];
                }
            }
            // Online with play quality 1, such a file is also accepted, but the override is not
            // touched.
            if (ShortcutInitializer.getPlayQuality() == 1) {
                File[] files = StorageUtils.listFiles(StoragePaths.getDir(3),
                        DownloadPathUtil.getIdString(itemData) + "-.*" + ".mp4", null);
                if (files != null && files.length > 0 && files[0].exists()) {
                    return files[0];
                }
            }
        } catch (Exception ignored) {
        }
        // The proxy-cache lookup needs the playable URL, and TextUtils.isEmpty treats both null
        // and "" as empty.
        if (TextUtils.isEmpty(itemData.getPlayableUrl())) {
            return null;
        }

        // The path is the directory string joined to the name the proxy cache's generator derives
        // from the URL.
        File cachedFile = new File(StoragePaths.getDir(13)
                + ProxyCacheManager.sFileNameGenerator.generate(itemData.getPlayableUrl()));
        if (cachedFile.exists()) {
            return cachedFile;
        }
        return null;
    }

    /**
     * 查找设置选定的缓存文件
     */
    public static File findUserCachedFile(CommonBean itemData) {
        try {
            // Mirrors findCachedFile's quality-1 branch, but keys on the download quality and has
            // no offline branch.
            if (ShortcutInitializer.getDownloadQuality() == 1) {
                File[] files = StorageUtils.listFiles(StoragePaths.getDir(3),
                        DownloadPathUtil.getIdString(itemData) + "-.*" + ".mp4", null);
                if (files != null && files.length > 0 && files[0].exists()) {
                    return files[0];
                }
            }
        } catch (Exception ignored) {
        }

        // Uses getUrl(false) instead of getPlayableUrl, with no empty-URL check first.
        File cachedFile = new File(StoragePaths.getDir(13)
                + ProxyCacheManager.sFileNameGenerator.generate(itemData.getUrl(false)));

        if (cachedFile.exists()) {
            return cachedFile;
        }

        return null;
    }


    /**
     * 删除缓存文件
     */
    public static void deleteFile(Uri uri) {
        // A null Uri does nothing.
        if (uri == null) {
            return;
        }
        try {
            // The Uri's full string form, not just its path, is handed to StorageUtils.delete.
            String full_path = uri.toString();
            Logger.debug("TAG", "\u5220\u9664\u7684\u6587\u4ef6\u662f\uff1a " + full_path);
            StorageUtils.delete(full_path);
        } catch (Exception e) {
            // Delete failures are only logged and never thrown.
            Logger.debug("TAG", "delFile " + e);
        }
    }
}
