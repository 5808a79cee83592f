package com.gallavia.base.utils;

import com.gallavia.ksing.utils.DpUtil;

import java.io.File;

/**
 * Helpers for song file addresses.
 */
public class PathUtils {

    /**
     * Adds the version stamp to an address so that a changed file is not served from an old
     * cache; a null stamp or path leaves the path as it is.
     */
    public static String addCacheParam(String path, Long ts) {
        if (path == null || ts == null) {
            return path;
        }
        // Uses & when the path already has a query: "a.mp3?x=1" with ts 5 gives "a.mp3?x=1&ts=5".
        return path + (path.contains("?") ? "&" : "?") + "ts=" + ts;
    }

    /** The folder of the recorded works. */
    public static String getDir() {
        return DpUtil.getSongDir();
    }

    /** The folder of downloaded songs, ending with "/". */
    public static String getDownloadDir() {
        File dir = new File(DpUtil.getStoragePath(), "download");
        dir.mkdirs();
        // Ends with "/" so callers can append a file name directly.
        return dir.getAbsolutePath() + "/";
    }
}
