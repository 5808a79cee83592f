package com.melnodex.child.story.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Closes full screen when the exit animation ends. Playback is left as it is, for the screen
 * underneath to carry on.
 */
class ExitAnimListener extends AnimatorListenerAdapter {
    final FullScreenVideoViewActivity activity;

    ExitAnimListener(FullScreenVideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.pauseSuppressed = true;
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
