/*
 * Builds absolute file paths named name.ext inside directories from StoragePaths. Cache paths
 * always use getDir(2), while download paths and tmp_-prefixed paths use getDir(3), or getDir(2)
 * when getDir(3) is null.
 */
package com.melnodex.child.story.download;

import java.io.File;

import com.melnodex.child.story.data.manager.StoragePaths;

public class CacheFileUtils {
    /**
     * 缓存目录下的文件路径
     */
    public static String getCachePath(String u, String ext) {
        File destDir = new File(StoragePaths.getDir(2));
        // The name and ext are joined with a dot, so ext must not carry its own dot: "x" with
        // ".mp3" gives "x..mp3".
        return new File(destDir, u + "." + ext).getAbsolutePath();
    }

    // 下载目录不存在时退回到缓存目录
    public static String getDownloadPath(String name, String ext) {
        if (StoragePaths.getDir(3) == null) {
            return new File(StoragePaths.getDir(2), name + "." + ext).getAbsolutePath();
        } else {
            return new File(StoragePaths.getDir(3), name + "." + ext).getAbsolutePath();
        }
    }

    /**
     * Same name pattern and folder as getDownloadPath with a "tmp_" prefix.
     */
    public static String getTempDirPath(String name, String ext) {
        File destDir = new File(StoragePaths.getDir(3) == null ? StoragePaths.getDir(2) : StoragePaths.getDir(3));
        return new File(destDir, "tmp_" + name + "." + ext).getAbsolutePath();
    }
}
