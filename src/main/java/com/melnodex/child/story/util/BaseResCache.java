package com.melnodex.child.story.util;

import java.io.File;

import lib.common.base.util.Prefs;

/**
 * Records, per resource id, where a resource was cached, so the cached copy can be removed later.
 */
public class BaseResCache {
    private static final String KEY_PREFIX = "key_res_cache_";

    /**
     * Only the record is written (preferences); nothing is downloaded.
     */
    protected static void saveSpOnly(String id, String url) {
        // The stored value is later read back as a file path by delete.
        Prefs.putString(KEY_PREFIX + id, url);
    }

    /**
     * Removes the record of id and, when it names a local file, that file.
     */
    protected static void delete(String id) {
        String path = Prefs.getString(KEY_PREFIX + id);
        // A missing or empty record deletes no file, but its key is still removed.
        if (path != null && path.length() > 0) {
            File file = new File(path);
            // Only a regular file is deleted; a directory or a missing path is left alone.
            if (file.isFile()) {
                file.delete();
            }
        }
        Prefs.remove(KEY_PREFIX + id);
    }
}
