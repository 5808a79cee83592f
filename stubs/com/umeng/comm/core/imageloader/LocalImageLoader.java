// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.File;

/** Loads an image that is already on the device, scaled down near the target size. */
public class LocalImageLoader {
    private static final LocalImageLoader INSTANCE = new LocalImageLoader();

    public static LocalImageLoader getInstance() {
        return INSTANCE;
    }

    /** Null when the URL is not a local file. */
    public Bitmap loadBitmap(String url, Point targetSize) {
        if (url == null) return null;
        String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        if (path == null || !new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= targetSize.x && options.outHeight / (sample * 2) >= targetSize.y) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
