package com.melnodex.child.story.ui.util.cache;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.util.DownloadPathUtil;
import com.melnodex.child.story.util.FileUtils;

import java.io.File;

/**
 * Files of paid videos: "<id>-0.cat" in the primary folder, moved to "<id>-0.mp4" in the
 * secondary folder to play and moved back when playing ends.
 */
public class CacheFiles {

    private static File fileOf(CommonBean bean, int dir) {
        // Only the primary folder gets the .cat suffix. Any other folder number gets .mp4, so a
        // bean's two names differ only in suffix and folder.
        boolean hidden = dir == CacheCipher.ENCRYPT_100.getPrimaryDir();
        return new File(StoragePaths.getDir(dir) + DownloadPathUtil.getIdString(bean) + (hidden ? "-0.cat" : "-0.mp4"));
    }

    /** The file of bean in the folder numbered dir, or null when there is none. */
    public static File findCachedFile(CommonBean bean, int dir) {
        File file = fileOf(bean, dir);
        // An empty file counts as absent, so a zero-length leftover is never taken for a cached
        // video.
        return file.exists() && file.length() > 0 ? file : null;
    }

    /** Moves a hidden file to its playable name; its path, or "" when it could not be moved. */
    public static String moveToCache(File hidden, CommonBean bean) {
        File target = fileOf(bean, CacheCipher.ENCRYPT_100.getSecondaryDir());
        // On failure the hidden file stays where it was, and the empty path tells the caller.
        return hidden.renameTo(target) ? target.getPath() : "";
    }

    /** Moves a played file back under its hidden name. */
    public static void refreshCacheName(String path) {
        File file = new File(path);
        String name = file.getName();
        // A name without .mp4 keeps its suffix and is moved back unchanged.
        if (name.endsWith(".mp4")) {
            name = name.substring(0, name.length() - 4) + ".cat";
        }
        file.renameTo(new File(StoragePaths.getDir(CacheCipher.ENCRYPT_100.getPrimaryDir()) + name));
    }

    /** Hides every file left in the secondary folder. */
    public static void cleanCacheDir() {
        File[] files = new File(StoragePaths.getDir(CacheCipher.ENCRYPT_100.getSecondaryDir())).listFiles();
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            refreshCacheName(file.getPath());
        }
    }

    /** Keeps a fully cached paid video under its hidden name, so it plays next time without the network. */
    public static void normalizeCacheFile(File cacheFile, CommonBean bean) {
        // Only paid items (vipLevel above 0) are copied, and an existing non-empty hidden copy is
        // never overwritten.
        if (bean != null && bean.vipLevel > 0 && findCachedFile(bean, CacheCipher.ENCRYPT_100.getPrimaryDir()) == null) {
            FileUtils.copyFile(cacheFile, fileOf(bean, CacheCipher.ENCRYPT_100.getPrimaryDir()));
        }
    }
}
