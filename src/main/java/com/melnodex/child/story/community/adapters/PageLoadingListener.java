package com.melnodex.child.story.community.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.comm.core.imageloader.UMImageLoader;

/** Shows a big image page's progress bar while its image loads, and hides it when done or failed. */
class PageLoadingListener implements UMImageLoader.ImageLoadingListener {
    private final ProgressBar progressBar;

    PageLoadingListener(ImagePagerAdapter adapter, ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Shown when loading starts.
     */
    @Override
    public void onLoadingStarted(String url, ImageView view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String url, ImageView view) {
        // Hidden on failure as well as on completion, so the bar never stays up once loading ends.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String url, ImageView view, Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);
    }
}
