/*
 * Shows the recent audio play history page by page and routes each tapped entry to a screen chosen
 * from its bean. Pages come from the content manager's down data helper, and deletes go to the
 * same helper, so removed rows leave both the store and the list.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.down.CacheBaseAdapter;
import com.melnodex.child.story.ui.adapter.down.HistoryAdapter2;

import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.child.story.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频的播放历史
 */
public class AudioHisFrg extends BaseManageFrg {

    public static AudioHisFrg newInstance() {
        return new AudioHisFrg();
    }

    @Override
    protected void onItemClick(int position, View view) {
        BeanItem data = (BeanItem) adapter.getData().get(position);
        CommonBean commonBean = data.getBean();
        // Resource id 34 opens the song rank screen, radio entries open the radio player, and
        // anything else opens the audio book list at the entry's index. Each branch sets rootId 8
        // and a frame path first.
        if (commonBean.resourceId == 34) {
            commonBean.framePath = "his_audio_user";
            commonBean.rootId = 8;
            ContainerActivity.startSongRank(getActivity(), commonBean);
        } else if (commonBean.method == AppConstants.METHOD_RADIO) {
            commonBean.framePath = "his_audio_user";
            commonBean.rootId = 8;
            PlayActivity.startRadio(getActivity(), commonBean, commonBean.framePath, commonBean.rootId);
        } else {
            commonBean.framePath = "his_audio";
            commonBean.rootId = 8;
            ContainerActivity.startAudioBookList(getActivity(), commonBean, data.getIndex());
        }
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> items) {
        // Reports success unconditionally, so the base class always drops the selected rows from
        // the list.
        ContentManager.getInstance().getDownDataHelper()
                .deleteByRids(items, true);
        return true;
    }

    @Override
    protected CacheBaseAdapter createAdapter() {
        return new HistoryAdapter2(getActivity());
    }

    @Override
    protected FilterableList<BeanItem> loadData() {
        List<PlayHistory> playHis = ContentManager.getInstance().getDownDataHelper()
                .getRecentPage(page++, pageSize);
        // hasMore is set only when a full pageSize page came back; a short or empty page ends
        // paging.
        hasMore = !CollectionUtil.isEmpty(playHis) && playHis.size() == pageSize;
        return PlayHistory.toPlayItems(playHis, null);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected String getSelectHint() {
        return "请至少选择一个音频";
    }

}
