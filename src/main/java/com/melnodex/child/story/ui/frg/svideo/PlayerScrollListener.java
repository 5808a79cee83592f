package com.melnodex.child.story.ui.frg.svideo;

import android.support.v7.widget.RecyclerView;

/**
 * Switches playback once a fling or drag of the video pager has settled.
 */
class PlayerScrollListener extends RecyclerView.OnScrollListener {
    final SVideoPlayerFrg owner;

    PlayerScrollListener(SVideoPlayerFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only idle means the pager has snapped; switching while dragging or settling would pick
        // the wrong video.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            owner.onVideoSnapped();
        }
    }
}
