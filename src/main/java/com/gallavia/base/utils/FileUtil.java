package com.gallavia.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads files on a worker thread, reporting start, percent and result on the main thread, and
 * computes file digests.
 */
public class FileUtil {

    public interface DownloadListener {
        void onStart();

        void onProgress(int percent);

        /** The saved file's path, "" on failure, or a message when the network failed. */
        void onResult(String result);
    }

    /**
     * Shared with FileDownloadTask and FileDownloadProgressReporter, so every listener call runs
     * on the main thread in the order posted.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    public static void download(String url, File file, DownloadListener listener) {
        // Each call starts its own thread, and nothing limits how many downloads run at once.
        new Thread(new FileDownloadTask(url, file, listener)).start();
    }

    /**
     * The MD5 of the file as lower-case hex, or null if it can't be read.
     */
    public static String getFileMd5(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            in.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as "ff"; MD5's 16 bytes
                // give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
