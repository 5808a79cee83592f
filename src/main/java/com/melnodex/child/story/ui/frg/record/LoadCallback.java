/*
 * Gives the download state handler the rows of the fragment's adapter and redraws the list
 * whenever a row's download changes.
 */
package com.melnodex.child.story.ui.frg.record;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;

/**
 * Lets the download of a story's background music redraw its row while it goes on.
 */
class LoadCallback implements DownloadStateHandler.ItemSource {
    final BanzouSelectedFrg owner;

    LoadCallback(BanzouSelectedFrg owner) {
        this.owner = owner;
    }

    @Override
    public CommonBean getItem(int position) {
        // A missing adapter, or a position at or past the count, gives null, as does a row that is
        // not a CommonBean.
        if (owner.adapter == null || position >= owner.adapter.getCount()) {
            return null;
        }
        Object item = owner.adapter.getItem(position);
        return item instanceof CommonBean ? (CommonBean) item : null;
    }

    @Override
    public void update(int position) {
        // The whole list is refreshed, not only the row at position.
        owner.adapter.notifyDataSetChanged();
    }
}
