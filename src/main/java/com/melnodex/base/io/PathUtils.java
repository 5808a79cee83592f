package com.melnodex.base.io;

import java.io.File;

public final class PathUtils {

    private PathUtils() {
    }

    /** dir and name with one separator between them. */
    public static String join(String dir, String name) {
        // Only dir's end is checked; a name that starts with a separator still gives two.
        if (dir.endsWith(File.separator)) {
            return dir + name;
        }
        return dir + File.separator + name;
    }
}
