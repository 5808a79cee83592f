/*
 * Shows the downloaded audio items under one collection, which comes from the fragment arguments,
 * and lets the user play or delete them. Rows are loaded in one query by parent resource id, with
 * no paging. Instead of a scroll listener it registers a player status listener when the view is
 * created and removes it in onDestroy. That listener keeps each row's checked flag equal to
 * whether that row is the one now playing.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.View;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.adapter.down.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.controller.MainPlayController;

import java.util.ArrayList;

/**
 * 音频下载的音频管理界面
 */
public class AudioDownFrg extends BaseManageFrg {

    private CommonBean collection;
    /**
     * Runs when the player switches bean; here checked marks the playing row, and only rows whose
     * flag changes are redrawn.
     */
    private PlayerContracts.StatusListener playStateListener = new EmptyStatusListener() {
        @Override
        public void onBeanChanged(boolean isAd, CommonBean bean) {
            if (adapter == null || adapter.getData() == null) {
                return;
            }
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BeanItem data = (BeanItem) adapter.getItem(i);
                CommonBean item = data.getBean();
                if (item == null) {
                    continue;
                }
                boolean _isPlaying = PlayListManager.isPlayingId(item.resourceId);
                // XOR is true only when the two values differ, for example a row that is playing
                // but still unchecked.
                if (_isPlaying ^ item.checked) {
                    item.checked = _isPlaying;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    };

    public static AudioDownFrg newInstance() {
        return new AudioDownFrg();
    }

    @Override
    protected void onItemClick(int position, View view) {
        // The whole loaded list becomes the play queue, marked as having no more pages, and
        // playback starts at the tapped position.
        FilterableList<CommonBean> items = BeanItem.toCommonBeans(adapter.getData());
        items.setMore(false);
        PlayLauncher.getInstanceFor(getActivity())
                .playFromList(items, this.collection, position);
    }

    @Override
    protected void addLoadMoreListener(View view) {
        // Overrides the paging hook, so scroll-based loading is never added here; the status
        // listener stays registered until onDestroy.
        MainPlayController.getInstanceCompat(getActivity()).addListener(playStateListener);
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> items) {
        // delAll is true when the number of beans passed in equals the row count, for example 4
        // selected out of 4 rows. Returning true unconditionally lets the base class remove the
        // rows.
        boolean delAll = items != null && items.size() != 0
                && items.size() == adapter.getItemCount();
        CacheKeyHelper.getInstance().deleteDownloads(items, delAll,
                collection, 3);
        return true;
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new AudioListAdapter(getActivity());
    }

    @Override
    protected void initArguments() {
        Bundle bundle = getArguments();
        // The collection is never null after this, because a blank bean is used when there are no
        // arguments. This runs before initList, so loadData can read collection.resourceId.
        this.collection = new CommonBean();
        if (bundle != null) {
            this.collection = CommonBean.fromBundle(bundle);
        }
        this.collection.rootId = 8;
        this.collection.resType = VideoSource.Melnodex;
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        // Loads every download under the collection at once, so hasMore stays false.
        return CollectRecordV2.toRecordList(ContentManager.getInstance().getHisDataHelper()
                .getDownloadedByParent(collection.resourceId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayController.getInstanceCompat(getActivity()).removeListener(playStateListener);
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频";
    }

}
