/*
 * Deletes the plain files in cache directory 11 and in its HTTP_CACHE subfolder, then reports how
 * many files and how many megabytes were cleared. clearCache passes each folder to clearDirectory,
 * sums the per-folder counts and sizes, and formats the total with formatSize. formatCacheProgress
 * reuses formatSize to build a done / total text.
 */
package com.melnodex.child.story.util;

import android.content.Context;

import com.melnodex.child.story.data.manager.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.melnodex.child.story.util.FileUtils;

public class CacheCleaner {

    public static String clearCache(Context context) {
        List<File> cacheList = new ArrayList<>();
        // The top folder is scanned only one level deep, so its HTTP_CACHE subfolder needs its own
        // entry.
        cacheList.add(new File(StoragePaths.getDir(11)));
        //http缓存
        cacheList.add(new File(FileUtils.joinPath(new String[]{StoragePaths.getDir(11), "HTTP_CACHE"})));
        List<CacheInfo> infos = new ArrayList<>();
        for (File f : cacheList) {
            CacheInfo info = clearDirectory(f);
            infos.add(info);
        }
        long totalSize = 0;
        int totalFiles = 0;
        for (CacheInfo info : infos) {
            totalSize += info.totalSize;
            totalFiles += info.fileCount;
        }
        return "已清除" + totalFiles + "个文件,为您清理" + formatSize(totalSize) + "空间";
    }

    public static String formatSize(long totalSize) {
        // Divides by 1048576: for example, 3145728 bytes gives 3.00M, and the default locale
        // decides the decimal mark.
        double mb = (double) totalSize / (1024 * 1024);
        return String.format(Locale.getDefault(), "%.2f", mb) + "M";
    }

    /**
     * totalFile acts as a percentage: 50 with 10485760 bytes gives 5.00M / 10.00M, and the int
     * times long product is formed as a long before the cast.
     */
    public static String formatCacheProgress(long totalSize, int totalFile) {
        // 已完成部分按 totalFile / 100 的比例折算
        double mb = (double) (totalFile * totalSize) / (1024 * 1024 * 100);
        return String.format(Locale.getDefault(), "%.2f", mb) + "M" + " / " + formatSize(totalSize);
    }

    static class CacheInfo {
        public long totalSize;
        public int fileCount;
    }

    private static CacheInfo clearDirectory(File dir) {
        CacheInfo info = new CacheInfo();
        if (dir == null) {
            return info;
        }
        // listFiles returns null when the folder is missing or is not a directory, and that case
        // returns a zero CacheInfo.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return info;
        }
        for (File f : files) {
            // Subfolders are skipped, and size and count are added before delete without checking
            // its result, so the totals reflect files found, not files confirmed removed.
            if (!f.isDirectory()) {
                info.totalSize += f.length();
                ++info.fileCount;
                f.delete();
            }
        }
        return info;
    }

}
