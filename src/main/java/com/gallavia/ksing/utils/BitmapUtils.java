package com.gallavia.ksing.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures of the karaoke screens.
 */
public class BitmapUtils {
    /**
     * Writes bitmap to path as a JPEG; false if it can't.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // A null bitmap writes no file.
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Quality is 90 of 100. An existing file at path is overwritten, and a false from
            // compress is passed on.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }
}
