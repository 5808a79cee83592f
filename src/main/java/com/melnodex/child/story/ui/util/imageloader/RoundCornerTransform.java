/*
 * Turns the dp radius into pixels with the system density and hands the rounding to Glide's
 * TransformationUtils.roundedCorners. Equality and cache keys depend only on the dp radius.
 */
package com.melnodex.child.story.ui.util.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation that rounds all four corners by a radius given in dp.
 */
public class RoundCornerTransform extends BitmapTransformation {
    private static final String ID = "com.melnodex.child.story.ui.util.imageloader.RoundCornerTransform";
    private final int radiusDp;

    public RoundCornerTransform(int radiusDp) {
        this.radiusDp = radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5, cast to 8.
        int radius = (int) (radiusDp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        // At least 1 pixel, so a radius of 0 dp still passes a positive radius.
        return TransformationUtils.roundedCorners(pool, toTransform, Math.max(radius, 1));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds the dp value, not the pixel radius, so the same transform on screens of
        // different density shares one key.
        messageDigest.update((ID + radiusDp).getBytes(CHARSET));
    }
}
