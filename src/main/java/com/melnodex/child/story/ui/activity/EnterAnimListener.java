package com.melnodex.child.story.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Allows the tap that leaves full screen once the enter animation has ended.
 */
class EnterAnimListener extends AnimatorListenerAdapter {
    final FullScreenVideoViewActivity activity;

    EnterAnimListener(FullScreenVideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.exiting = false;
    }
}
