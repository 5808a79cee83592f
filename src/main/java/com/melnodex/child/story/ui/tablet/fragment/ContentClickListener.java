package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.tablet.adapter.ContentAdapter;
import com.melnodex.child.story.util.AppConstants;

/**
 * A content item was tapped: a video album (method 15) opens the panel of its videos, a video
 * (16) plays in the video player, anything else plays with the list as its queue. Reaching the
 * end of the list asks for the next page.
 */
class ContentClickListener implements ContentAdapter.OnItemClickListener {
    final DuoModuleFragment fragment;

    ContentClickListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        // A position outside the list gives no bean and falls through to playItem.
        CommonBean bean = position >= 0 && position < fragment.contentList.size() ? fragment.contentList.get(position) : null;
        if (bean != null && bean.method == AppConstants.METHOD_VEDIO_LIST) {
            fragment.showMoreVideo(bean);
        } else if (bean != null && bean.method == AppConstants.METHOD_VIDEO) {
            fragment.playItemDirect(position);
        } else {
            fragment.playItem(position);
        }
    }

    @Override
    public void onLoadMore() {
        // ContentAdapter calls this once the last row is bound, until loadComplete.
        fragment.loadMore();
    }
}
