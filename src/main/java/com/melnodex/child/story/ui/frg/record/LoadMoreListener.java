package com.melnodex.child.story.ui.frg.record;

import com.melnodex.ui.widget.PullAndLoadListView;

/**
 * The list reached its end: asks for the next page of accompaniments.
 */
class LoadMoreListener implements PullAndLoadListView.OnLoadMoreListener {
    final BanzouSelectedFrg owner;

    LoadMoreListener(BanzouSelectedFrg owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadMore() {
        // Paging is up to the fragment; this only passes on the end-of-list signal.
        owner.loadNextPage();
    }
}
