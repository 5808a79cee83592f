package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.ui.tablet.adapter.ContentAdapter;

/**
 * A content item was tapped: it plays with the list as its queue. Reaching the end of the list
 * asks for the next page.
 */
class ContentClickListener implements ContentAdapter.OnItemClickListener {
    final DuoModuleFragment fragment;

    ContentClickListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        fragment.playItem(position);
    }

    @Override
    public void onLoadMore() {
        fragment.loadMore();
    }
}
