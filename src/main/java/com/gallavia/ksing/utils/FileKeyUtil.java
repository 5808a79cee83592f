package com.gallavia.ksing.utils;

import java.io.File;

/**
 * A key naming one version of a file: its path with its length and change time, so a changed file
 * gets a new key.
 */
public class FileKeyUtil {
    public static String getKey(String path) {
        File file = new File(path);
        // A missing file has length 0 and time 0, so its key is path#0#0.
        return path + "#" + file.length() + "#" + file.lastModified();
    }
}
