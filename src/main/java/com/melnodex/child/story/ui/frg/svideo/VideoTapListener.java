package com.melnodex.child.story.ui.frg.svideo;

import android.view.View;

/**
 * A single tap on the video pauses it and shows the paused icon, or resumes it and hides the icon.
 */
class VideoTapListener implements View.OnClickListener {
    final SVideoViewPlayFrg owner;

    VideoTapListener(SVideoViewPlayFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Taps before the video view exists do nothing.
        if (owner.videoView == null) {
            return;
        }
        if (owner.videoView.isPlaying()) {
            owner.videoView.pause();
            // The paused icon follows the new state: shown when paused, hidden once playing again.
            owner.pausedIcon.setVisibility(View.VISIBLE);
        } else {
            owner.videoView.start();
            owner.pausedIcon.setVisibility(View.GONE);
        }
    }
}
