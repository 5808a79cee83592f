package com.melnodex.child.story.ui.activity;

import android.view.View;

import com.melnodex.child.story.data.MediaInfo;
import com.melnodex.child.story.data.PlayConfig;

/**
 * "Continue" on the mobile-data prompt: the choice is kept, so later items on mobile data play
 * without asking, and this item starts.
 */
class ContinuePlayListener implements View.OnClickListener {
    final VideoPlayActivityV2 activity;
    final MediaInfo mediaInfo;

    ContinuePlayListener(VideoPlayActivityV2 activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onClick(View v) {
        PlayConfig.PLAY_MOBILE_CONFIRM = true;
        activity.startYoukuPlayback(mediaInfo);
    }
}
