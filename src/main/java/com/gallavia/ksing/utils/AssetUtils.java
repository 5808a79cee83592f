package com.gallavia.ksing.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies files shipped in the app's assets to storage.
 */
public class AssetUtils {
    /**
     * Copies asset name to destPath; returns false if it can't.
     */
    public static boolean copyAsset(Context context, String name, String destPath) {
        // Any IOException, a missing asset included, gives false. A partly written destination may
        // be left behind.
        try {
            InputStream in = context.getAssets().open(name);
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                // The result of mkdirs is not checked. A folder that can't be made shows up as a
                // failing open below.
                dest.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end. An existing dest file is overwritten from the start.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
