package com.melnodex.base.io;

import java.io.File;

public final class FileIo {

    private FileIo() {
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** The file's length in bytes, 0 when it does not exist. */
    public static long size(String path) {
        return new File(path).length();
    }

    public static boolean delete(String path) {
        // False when the file is missing, is a non-empty directory, or cannot be removed.
        return new File(path).delete();
    }
}
