package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.EmptyStatusListener;

/**
 * Redraws the content list when the playing item changes, so the playing row is marked.
 */
class PlayerListenerAdapter extends EmptyStatusListener {
    /**
     * Only contentAdapter is touched, and it may be null.
     */
    final DuoModuleFragment fragment;

    PlayerListenerAdapter(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBeanChanged(boolean isAd, CommonBean bean) {
        // The whole list is redrawn, since the previous playing row is not known here.
        if (fragment.contentAdapter != null) {
            fragment.contentAdapter.notifyDataSetChanged();
        }
    }
}
