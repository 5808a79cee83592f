package com.melnodex.child.story.ui.activity;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

/**
 * Grows the video window from the source view's place and size to the full container.
 * containerLoc is the container's own screen location.
 */
class EnterAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final FullScreenVideoViewActivity activity;
    final int[] containerLoc;

    EnterAnimUpdateListener(FullScreenVideoViewActivity activity, int[] containerLoc) {
        this.activity = activity;
        this.containerLoc = containerLoc;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float f = (Float) animation.getAnimatedValue();
        FullScreenVideoViewActivity a = activity;
        int w = (int) (a.videoWidth + (a.originalWidth - a.videoWidth) * f);
        int h = (int) (a.videoHeight + (a.originalHeight - a.videoHeight) * f);
        a.videoContainer.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        a.videoContainer.setTranslationX((a.fromLocation[0] - containerLoc[0]) * (1 - f));
        a.videoContainer.setTranslationY((a.fromLocation[1] - containerLoc[1]) * (1 - f));
    }
}
