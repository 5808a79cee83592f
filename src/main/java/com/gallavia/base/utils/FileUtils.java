/*
 * Resolves named folders under the app's external files directory, falling back to internal
 * storage when there is none. It also derives a download target's file name from its URL.
 * Downloads are handed on to FileUtil unchanged.
 */
package com.gallavia.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * The karaoke download folders and the files in them.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static File getBanzouDir(Context context) {
        return dir(context, "banzou");
    }

    public static File getSongDir(Context context) {
        return dir(context, "song");
    }

    private static File dir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        // The return value is ignored, because mkdirs also returns false when the folder already
        // exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * Creates (or reuses) the file in dir named after the last part of url; null if it can't.
     */
    public static File createFile(File dir, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Keeps the text after the last slash and cuts off any query: ".../a/song.mp3?x=1" gives
        // "song.mp3".
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        File file = new File(dir, name);
        try {
            // An existing file is returned as it is and is not emptied here.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    public static void download(String url, File file, FileUtil.DownloadListener listener) {
        FileUtil.download(url, file, listener);
    }
}
