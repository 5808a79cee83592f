/*
 * Load, failure and update callbacks all go to refresh, which finds the row from the item alone
 * and asks the ItemSource to update that one position.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayerContracts;

/**
 * 列表项的下载状态回调：下载状态改变时，刷新显示该项的那一行。
 */
public class DownloadStateHandler implements PlayerContracts.PlayerCallback {

    public interface ItemSource {
        CommonBean getItem(int position);

        void update(int position);
    }

    private final ItemSource source;

    public DownloadStateHandler(ItemSource source) {
        this.source = source;
    }

    @Override
    public void onItemLoaded(CommonBean cacheItem) {
        refresh(cacheItem);
    }

    @Override
    public void onItemFailed(CommonBean cacheItem) {
        refresh(cacheItem);
    }

    @Override
    public void onItemUpdated(int contentType, int contentId, CommonBean cacheItem) {
        refresh(cacheItem);
    }

    /**
     * Rows are scanned from the top until the source has no item at a position.
     */
    private void refresh(CommonBean item) {
        if (item == null) {
            return;
        }
        try {
            for (int i = 0; ; i++) {
                CommonBean bean = source.getItem(i);
                if (bean == null) {
                    return;
                }
                // A row matches by identity or by equal resourceId, so a separate copy of the same
                // resource still matches: with rows of resourceId 5 and 7, an update for 7
                // refreshes position 1 and the scan stops at the first match.
                if (bean == item || bean.resourceId == item.resourceId) {
                    source.update(i);
                    return;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // past the last row
        }
    }
}
