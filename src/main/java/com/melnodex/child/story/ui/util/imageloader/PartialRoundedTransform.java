/*
 * Draws the source bitmap through a shader onto a same-sized pooled bitmap. It draws first as a
 * rounded rectangle, then again as a plain strip along the bottom that covers the lower rounded
 * corners, so only the top corners stay rounded. The dp radius is turned into pixels with the
 * system display density at transform time.
 */
package com.melnodex.child.story.ui.util.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that rounds only the top two corners (radius in dp); the bottom edge stays
 * square so the image joins the label under it.
 */
public class PartialRoundedTransform extends BitmapTransformation {
    private static final String ID = "com.melnodex.child.story.ui.util.imageloader.PartialRoundedTransform";
    private final int radiusDp;

    public PartialRoundedTransform(int radiusDp) {
        this.radiusDp = radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        float radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
        // The output keeps the source size; outWidth and outHeight are not used. ARGB_8888 with
        // setHasAlpha lets the cut-off corners stay transparent.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        // The strip that follows is one radius tall, clamped at the top edge. With h 100 and
        // radius 24 it spans 76 to 100; a radius over 100 covers the whole height.
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // Squares the bottom corners again.
        canvas.drawRect(new RectF(0, Math.max(0, h - radius), w, h), paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // equals, hashCode and the disk cache key all depend on radiusDp, so transforms with
        // different radii are cached apart.
        return o instanceof PartialRoundedTransform && ((PartialRoundedTransform) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radiusDp).getBytes(CHARSET));
    }
}
