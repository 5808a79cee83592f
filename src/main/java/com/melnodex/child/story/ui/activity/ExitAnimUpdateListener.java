package com.melnodex.child.story.ui.activity;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

/**
 * Shrinks the video window from the full container back to the source view's place and size.
 * containerLoc is the container's own screen location.
 */
class ExitAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FullScreenVideoViewActivity activity;
    final int[] containerLoc;

    ExitAnimUpdateListener(FullScreenVideoViewActivity activity, int[] containerLoc) {
        this.activity = activity;
        this.containerLoc = containerLoc;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float f = (Float) animation.getAnimatedValue();
        FullScreenVideoViewActivity a = activity;
        int w = (int) (a.originalWidth + (a.videoWidth - a.originalWidth) * f);
        int h = (int) (a.originalHeight + (a.videoHeight - a.originalHeight) * f);
        a.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        a.videoContainer.setTranslationX((a.fromLocation[0] - containerLoc[0]) * f);
        a.videoContainer.setTranslationY((a.fromLocation[1] - containerLoc[1]) * f);
    }
}
