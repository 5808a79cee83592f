package com.gallavia.ksing.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The face effect files: their folder, and reading them.
 */
public class FileUtils {

    /** The folder the face models and effect packages are unpacked into. */
    public static String getBaseDir() {
        File dir = new File(DpUtil.getStoragePath(), "face");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Reads len bytes from offset of the file (len -1 reads to the end); null if it can't.
     */
    public static byte[] readBytes(String path, int offset, int len) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            // Any negative len reads to the end. An offset past the end then gives an empty array.
            long n = len < 0 ? file.length() - offset : len;
            byte[] data = new byte[(int) Math.max(0, n)];
            file.seek(offset);
            // If fewer bytes are left than asked for, readFully throws EOFException, an
            // IOException, so the result is null.
            file.readFully(data);
            file.close();
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
