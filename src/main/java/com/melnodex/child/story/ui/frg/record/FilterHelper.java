package com.melnodex.child.story.ui.frg.record;

import android.content.Context;

import com.gallavia.ksing.video.camera.CameraInput;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * Links the camera to the screen and to the recorded frames, through the chosen filter if any.
 */
class FilterHelper {
    final Context context;
    final CameraInput camera;
    final ScreenEndpoint screen;
    final YUVOutput yuv;
    private BasicFilter filter;

    FilterHelper(Context context, CameraInput camera, ScreenEndpoint screen, YUVOutput yuv) {
        this.context = context;
        this.camera = camera;
        this.screen = screen;
        this.yuv = yuv;
        // It links at once with no filter, so the camera feeds the screen and the frames directly.
        link();
    }

    /**
     * Puts filter (null for none) between the camera and the outputs.
     */
    void setFilter(BasicFilter filter) {
        // Unlinking must come before the field changes, because unlink removes the links of the
        // filter held now; otherwise the old filter would stay attached.
        unlink();
        this.filter = filter;
        link();
    }

    private void link() {
        if (filter == null) {
            camera.addTarget(screen);
            camera.addTarget(yuv);
        } else {
            camera.addTarget(filter);
            filter.addTarget(screen);
            filter.addTarget(yuv);
        }
    }

    private void unlink() {
        // The direct links are removed even when a filter is in use; removing a link that is not
        // there is part of every unlink.
        camera.removeTarget(screen);
        camera.removeTarget(yuv);
        if (filter != null) {
            camera.removeTarget(filter);
            filter.removeTarget(screen);
            filter.removeTarget(yuv);
        }
    }

    /**
     * The new camera feeds the same chain.
     */
    void onCameraSwitched() {
        // The same chain is linked again, with the current filter, for the new camera.
        unlink();
        link();
    }

    void release() {
        unlink();
        filter = null;
    }
}
