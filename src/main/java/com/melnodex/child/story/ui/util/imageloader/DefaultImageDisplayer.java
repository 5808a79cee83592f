/*
 * Loads images into ImageViews through Glide and turns the backend-neutral DisplayOptions into
 * Glide RequestOptions in one place, toRequestOptions, which every display call applies. Bitmap
 * loads with a listener pass start, success and failure to an ImageLoadListener, while plain loads
 * only display. Preloading fetches a bitmap with no view and reports only success.
 */
package com.melnodex.child.story.ui.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * ImageDisplayer backed by Glide; the backend ImageDisplayManager installs by default.
 */
public class DefaultImageDisplayer implements ImageDisplayer {

    private RequestOptions toRequestOptions(DisplayOptions options) {
        RequestOptions requestOptions = new RequestOptions();
        // With no options, or with a defaultRes of 0 or less, DEFAULT_RES serves as both the
        // placeholder and the error image.
        int defaultRes = options == null || options.getDefaultRes() <= 0 ? DEFAULT_RES : options.getDefaultRes();
        requestOptions = requestOptions.placeholder(defaultRes).error(defaultRes);
        if (options == null) {
            return requestOptions;
        }
        // Memory caching follows the option. Disk caching is switched off only for CacheMode.NONE;
        // otherwise Glide's own disk strategy applies.
        requestOptions = requestOptions.skipMemoryCache(options.isSkipMemory());
        if (options.getCacheMode() == DisplayOptions.CacheMode.NONE) {
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // Glide's RoundedCorners takes the radius in pixels, so cornerRadius is used as given,
        // with no density scaling.
        if (options.getCornerRadius() > 0) {
            requestOptions = requestOptions.transform(new RoundedCorners(options.getCornerRadius()));
        }
        return requestOptions;
    }

    @Override
    public void displayWithListener(final ImageView imageView, final String imageUri, DisplayOptions displayOptions,
                                    final ImageLoadListener imageLoadListener) {
        if (imageLoadListener != null) {
            // Runs at once on the calling thread, before Glide starts the request.
            imageLoadListener.onLoadingStarted(imageUri, imageView);
        }
        Glide.with(imageView.getContext()).asBitmap().load(imageUri).apply(toRequestOptions(displayOptions))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (imageLoadListener != null) {
                            // The listener gets a null failure reason.
                            imageLoadListener.onLoadingFailed(imageUri, imageView, null);
                        }
                        // Returning false leaves Glide to put the error image in the view as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (imageLoadListener != null) {
                            imageLoadListener.onLoadingComplete(imageUri, imageView, resource);
                        }
                        // False again, so Glide still sets the bitmap into the view after the
                        // listener has seen it.
                        return false;
                    }
                }).into(imageView);
    }

    @Override
    public void displayWithOptions(ImageView imageView, String imageUri, DisplayOptions displayOptions) {
        // No listener, and no asBitmap, so Glide uses its default drawable loading.
        Glide.with(imageView.getContext()).load(imageUri).apply(toRequestOptions(displayOptions)).into(imageView);
    }

    @Override
    public void displayFile(ImageView view, String filePath, DisplayOptions options) {
        Glide.with(view.getContext()).load(new File(filePath)).apply(toRequestOptions(options)).into(view);
    }

    @Override
    public void displayDefault(ImageView imageView, String imageUri) {
        // Null options mean DEFAULT_RES as placeholder and error image, with Glide's default
        // caching.
        displayWithOptions(imageView, imageUri, null);
    }

    @Override
    public void preloadImage(Context context, final String url, final ImageLoadListener preloadListener) {
        // The SimpleTarget is not tied to a view, so the bitmap is loaded at its original size.
        // Only success reaches the listener, with a null view.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (preloadListener != null) {
                    preloadListener.onLoadingComplete(url, null, resource);
                }
            }
        });
    }
}
