/*
 * Lists downloaded audio collections page by page for the shared manage screen. It reads them
 * through the down-collection data helper with type code 3 and deletes them through CacheKeyHelper
 * with the same code. Tapping a collection sets its frame path and root id before opening its
 * audio manager. Paging is turned on, so the base scroll listener keeps calling loadData.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecord;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.adapter.down.DownCollAdapter;

import com.melnodex.base.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频下载的合集
 */
public class AudioDownCollFrg extends BaseManageFrg {

    public static AudioDownCollFrg newInstance() {
        return new AudioDownCollFrg();
    }

    @Override
    protected void onItemClick(int position, View view) {
        BeanItem data = (BeanItem) adapter.getData().get(position);
        if (data.getBean() != null) {
            data.getBean().framePath = "down_audio";
            data.getBean().rootId = 8;
        }
        MgtContainerActivity.startAudioManage(getActivity(), data.getBean());
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> items) {
        // The base class drops the selected rows from the adapter only when this returns true, so
        // a failed delete leaves the list as it was.
        boolean delOver = CacheKeyHelper.getInstance().deleteCollections(
                items, 3);
        return delOver;
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new DownCollAdapter(getActivity());
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        List<CollectRecord> data = ContentManager.getInstance()
                .getDownCollDataHelper()
                .getPagedColls(3, page++, pageSize);
        // A full page means more may follow: with pageSize 50, a 50-row result sets hasMore, while
        // a 37-row or empty one clears it. page++ reads the current page and then advances it.
        hasMore = !CollectionUtil.isEmpty(data) && data.size() == pageSize;
        return CollectRecord.toRecordList(data);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频合集";
    }
}
