// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.sdkmanager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.umeng.comm.core.imageloader.ImgDisplayOption;
import com.umeng.comm.core.imageloader.UMImageLoader;

/** Hands out the image loader in use: one that loads through Glide. */
public class ImageLoaderManager {
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    private final UMImageLoader loader = new UMImageLoader() {
        @Override
        public void displayImage(String url, ImageView view) {
            Glide.with(view).load(url).into(view);
        }

        @Override
        public void displayImage(final String url, final ImageView view, ImgDisplayOption option,
                                 final ImageLoadingListener listener) {
            RequestBuilder<Drawable> request = Glide.with(view).load(url);
            if (option != null && option.mLoadingResId != 0) request = request.placeholder(option.mLoadingResId);
            if (option != null && option.mLoadFailedResId != 0) request = request.error(option.mLoadFailedResId);
            if (listener != null) {
                listener.onLoadingStarted(url, view);
                request = request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        listener.onLoadingFailed(url, view);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap bitmap = resource instanceof BitmapDrawable ? ((BitmapDrawable) resource).getBitmap() : null;
                        listener.onLoadingComplete(url, view, bitmap);
                        return false;
                    }
                });
            }
            request.into(view);
        }
    };

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public UMImageLoader getCurrentSDK() {
        return loader;
    }
}
