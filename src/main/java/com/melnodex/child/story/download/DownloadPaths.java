package com.melnodex.child.story.download;

import java.io.File;

/**
 * File names of one download in its folder: the part being written, the finished file and the
 * file kept after a failed download.
 */
public class DownloadPaths {

    /**
     * All three names share the name and differ only in suffix. For example, "a" gives a.download,
     * a.cat and a.err in dir.
     */
    public static String getTempPath(String name, String dir) {
        return new File(dir, name + ".download").getAbsolutePath();
    }

    public static String getSavePath(String name, String dir) {
        return new File(dir, name + ".cat").getAbsolutePath();
    }

    public static String getErrorPath(String name, String dir) {
        return new File(dir, name + ".err").getAbsolutePath();
    }
}
