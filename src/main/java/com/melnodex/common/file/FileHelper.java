package com.melnodex.common.file;

import com.melnodex.base.io.PathUtils;

/**
 * Path helpers on top of PathUtils.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** dir and name with one separator between them. */
    public static String join(String dir, String name) {
        return PathUtils.join(dir, name);
    }
}
