package com.gallavia.ksing.utils;

/**
 * Splits a publishing url into the server url and the stream name after its last "/".
 */
public class UrlUtil {
    /**
     * Cuts at the last slash: "a/b/c" gives "a/b" and "c".
     */
    public static String[] split(String url) {
        if (url == null) {
            return null;
        }
        int cut = url.lastIndexOf('/');
        // Also null for no slash, a leading slash or a trailing slash, so neither part is ever
        // empty.
        if (cut <= 0 || cut == url.length() - 1) {
            return null;
        }
        return new String[]{url.substring(0, cut), url.substring(cut + 1)};
    }
}
