package com.melnodex.child.story.net.util;

import lib.common.base.io.StorageUtils;

/**
 * Request keys: the MD5 (lower-case hex) of a string, from StorageUtils.digest.
 */
public class HashUtil {

    /**
     * Falls back to the text itself when no digest can be made.
     */
    public static String hash(String text) {
        try {
            // Catches every exception, so a failing digest never reaches the caller.
            return StorageUtils.digest(text);
        } catch (Exception e) {
            return text;
        }
    }
}
