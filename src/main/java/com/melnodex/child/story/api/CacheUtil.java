package com.melnodex.child.story.api;

import lib.common.base.util.Prefs;
import com.melnodex.base.utils.StringUtils;

/**
 * Signatures are stored in Prefs under the raw url string, so they share a key space with any
 * other Prefs entry that uses the same string.
 */
public class CacheUtil {

    /**
     * Empty urls are ignored. Otherwise this removes only the stored signature, not the cached
     * data.
     */
    public static void removeCache(String url) {
        if(StringUtils.isEmpty(url)){
            return;
        }
        Prefs.remove(url);
    }

    public static String computeSignature(String url) {
        return Prefs.getString(url);
    }

    /**
     * Nothing is stored when the url or the message is empty.
     */
    public static void saveSignature(String url, String message) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(message)) {
            return;
        }
        Prefs.putString(url, message);
    }

}
