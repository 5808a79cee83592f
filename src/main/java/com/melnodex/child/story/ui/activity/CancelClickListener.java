package com.melnodex.child.story.ui.activity;

import android.view.View;

/**
 * "Cancel" on the mobile-data prompt: playback ends and the screen closes.
 */
class CancelClickListener implements View.OnClickListener {
    /**
     * The listener holds the activity strongly for as long as it lives.
     */
    final VideoPlayActivityV2 activity;

    CancelClickListener(VideoPlayActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishPlayback();
    }
}
