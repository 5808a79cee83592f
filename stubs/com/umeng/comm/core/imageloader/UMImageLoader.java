// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Loads an image URL into a view. */
public interface UMImageLoader {
    interface ImageLoadingListener {
        void onLoadingStarted(String url, ImageView view);

        void onLoadingFailed(String url, ImageView view);

        void onLoadingComplete(String url, ImageView view, Bitmap bitmap);
    }

    void displayImage(String url, ImageView view);

    void displayImage(String url, ImageView view, ImgDisplayOption option, ImageLoadingListener listener);
}
