package com.gallavia.base.utils;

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
        return path + (path.contains("?") ? "&" : "?") + "ts=" + ts;
    }
}
