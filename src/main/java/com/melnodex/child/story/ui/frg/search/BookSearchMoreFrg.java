/*
 * Shows one picture-book group from a search result in a three-column grid, with paging and
 * parsing coming from BaseSearchMoreFrg. A tap on an item records the search tag and source on
 * SearchFragment. It then opens the picture story through PlayLauncher, together with a bean that
 * describes the search itself.
 */
package com.melnodex.child.story.ui.frg.search;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.ui.adapter.RecommendAdapterN;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.melnodex.child.story.ui.util.SourceUtil;
import com.melnodex.child.story.util.DensityUtil;

public class BookSearchMoreFrg extends BaseSearchMoreFrg {

    public static BookSearchMoreFrg newInstance(int method, String title, int searchSource) {
        BookSearchMoreFrg frg = new BookSearchMoreFrg();
        Bundle arg = frg.buildArguments(method, title, searchSource);
        frg.setArguments(arg);
        return frg;
    }

    /**
     * 用于列表item点击事件的打开
     * @param trim 搜索关键词
     * @return bean
     */
    private CommonBean createSearchBean(String trim) {
        // The bean gets resourceId -1, rootId 7 and the search source as its method. Its title and
        // searchKey both hold the trimmed keyword, so " bear " gives "bear".
        CommonBean searchCb = new CommonBean();
        searchCb.resourceId = -1;
        searchCb.method = this.searchSource;
        searchCb.title = searchCb.searchKey = trim.trim();
        searchCb.framePath = SourceUtil.getSearchSourceName(searchCb.method);
        searchCb.rootId = 7;
        return searchCb;
    }

    @Override
    protected void onViewCreated(View view) {
        // Same 15dp left and 5dp right margins as the audio page.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        rlp.setMargins(DensityUtil.dip2px(15.0F), 0, DensityUtil.dip2px(5.0F), 0);
        recyclerView.setLayoutParams(rlp);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getHostActivity(), 3);
    }

    @Override
    protected String getTitle() {
        return commonBean == null ? "绘本合集" : commonBean.title;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new RecommendAdapterN(null);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Any tap on an item child opens the story; a null item is ignored.
        CommonBean bean = (CommonBean) this.adapter.getItem(position);
        if (bean == null) {
            return;
        }
        // 本方法，用于在更多页打开绘本
        SearchFragment.setSearchTag(keyword);
        SearchFragment.setSearchSource("book_more");
        PlayLauncher.getInstance().openPictureStory(getHostActivity(), bean, createSearchBean(keyword));
    }
}
