/*
 * Waits for the video TextureView's surface and then starts the full screen enter animation; size
 * changes and frame updates are ignored.
 */
package com.melnodex.child.story.ui.activity;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Starts the full screen enter animation once the video surface exists.
 */
class SurfaceListener implements TextureView.SurfaceTextureListener {
    final FullScreenVideoViewActivity activity;

    SurfaceListener(FullScreenVideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        activity.startEnterAnimation();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the surface texture itself once it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
