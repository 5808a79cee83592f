/*
 * Keeps comma-separated lists of file names from the HTTP cache folder in preferences, so a group
 * of cached responses can be deleted together. appendToList adds a name under a key;
 * clearCachedFiles deletes every named file and then removes the key.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.child.story.data.manager.StoragePaths;

import lib.common.base.io.StorageUtils;
import lib.common.base.util.Prefs;

import java.io.File;

public class CacheListUtil {
    protected static void clearCachedFiles(String key) {
        String tag = Prefs.getString(key);
        if (!TextUtils.isEmpty(tag)) {
            // The stored string always ends with a comma, and split drops trailing empty strings,
            // so "a,b," gives ["a", "b"].
            String[] files = tag.split(",");
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; ++i) {
                    String file = files[i];
                    if (!TextUtils.isEmpty(file)) {
                        String cachePath = StoragePaths.getDir(11);
                        StringBuilder sb = new StringBuilder(cachePath);
                        String httpCache = sb.append("HTTP_CACHE")
                                .append(File.separator)
                                .append(file)
                                .toString();
                        StorageUtils.deleteFile(httpCache);
                    }
                }
                // The key is removed after every deletion has been attempted. An empty or missing
                // record leaves preferences unchanged.
                Prefs.remove(key);
            }
        }
    }

    protected static void appendToList(String key, String file) {
        String fileNew = file + ",";
        String fileString = Prefs.getString(key);
        if (TextUtils.isEmpty(fileString)) {
            Prefs.putString(key, fileNew);
        } else {
            // This check matches substrings, so a name that already appears inside a stored name
            // counts as present and is not added again.
            if (!fileString.contains(file)) {
                Prefs.putString(key, fileString + fileNew);
            }
        }
    }
}
