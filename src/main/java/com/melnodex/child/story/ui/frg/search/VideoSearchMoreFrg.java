/*
 * Shows one video group from a search result as a two-column grid with no list margins, using
 * RecAdapter. Paging and parsing come from BaseSearchMoreFrg. A tap stamps the item with the
 * search source name and root id 7, records the search tag and source on SearchFragment, and opens
 * it with ContainerActivity.startCartoon.
 */
package com.melnodex.child.story.ui.frg.search;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.pplay.RecAdapter;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.melnodex.child.story.ui.util.SourceUtil;

/**
 * 搜索更多视频
 */
public class VideoSearchMoreFrg extends BaseSearchMoreFrg {

    public static VideoSearchMoreFrg newInstance(int method, String title, int searchSource) {
        VideoSearchMoreFrg frg = new VideoSearchMoreFrg();
        Bundle arg = frg.buildArguments(method, title, searchSource);
        frg.setArguments(arg);
        return frg;
    }

    @Override
    protected void onViewCreated(View view) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Margins are zeroed here, unlike the 15dp and 5dp used by the audio and book pages.
        rlp.setMargins(0, 0, 0, 0);
        recyclerView.setLayoutParams(rlp);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getHostActivity(), 2);
    }

    @Override
    protected String getTitle() {
        return commonBean == null ? "视频合集" : commonBean.title;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new RecAdapter();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bean = (CommonBean) this.adapter.getItem(position);
        if (bean == null) {
            return;
        }
        // Stamped before opening, so the started screen sees the search source on the bean.
        bean.framePath = SourceUtil.getSearchSourceName(searchSource);
        bean.rootId = 7;
        SearchFragment.setSearchTag(keyword);
        SearchFragment.setSearchSource("video_coll_more");
        ContainerActivity.startCartoon(getActivity(), bean);
    }

    @Override
    protected boolean isBlockEnabled() {
        return true;
    }
}
