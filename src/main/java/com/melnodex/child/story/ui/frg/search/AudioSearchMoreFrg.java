/*
 * Shows one audio group from a search result as a three-column grid and reacts to taps on its
 * items. Paging, request building and response parsing come from BaseSearchMoreFrg, while this
 * subclass supplies the layout, adapter and title. A tap on the fav button toggles the item's
 * download through CacheKeyHelper, logs the change when the container bean exists, and redraws the
 * row. Any other tap records the search tag and source on SearchFragment and opens the audio book
 * list.
 */
package com.melnodex.child.story.ui.frg.search;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.RecommendAdapterN;
import com.melnodex.child.story.ui.frg.SearchFragment;
import com.melnodex.child.story.ui.util.SourceUtil;
import com.melnodex.child.story.util.DensityUtil;

import com.melnodex.base.utils.ToastUtil;

/**
 * 搜索更多音频
 */
public class AudioSearchMoreFrg extends BaseSearchMoreFrg {

    /**
     * Builds the fragment with arguments from buildArguments, so the method, title and search
     * source travel in the fragment's argument Bundle.
     */
    public static AudioSearchMoreFrg newInstance(int method, String title, int searchSource) {
        AudioSearchMoreFrg frg = new AudioSearchMoreFrg();
        Bundle arg = frg.buildArguments(method, title, searchSource);
        frg.setArguments(arg);
        return frg;
    }

    @Override
    protected void onViewCreated(View view) {
        // The cast assumes the list sits in a RelativeLayout; it then gets a 15dp left margin and
        // a 5dp right margin.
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
        return commonBean == null ? "音频合集" : commonBean.title;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new RecommendAdapterN(null);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bean = (CommonBean) this.adapter.getItem(position);
        if (bean == null) {
            return;
        }
        // These are stamped before either branch, so both the download and the opened list carry
        // the search source name and root id 7.
        bean.framePath = SourceUtil.getSearchSourceName(searchSource);
        bean.rootId = 7;
        if (view.getId() == R.id.fav_btn) {
            toggleDownload(bean, position);
        } else {
            SearchFragment.setSearchTag(keyword);
            SearchFragment.setSearchSource("audio_coll_more");
            ContainerActivity.startAudioBookList(getHostActivity(), bean, 0);
        }
    }

    /**
     * The isLocal flag picks the action: true deletes the download and logs false, and false
     * starts one and logs true. The flag is then inverted to match the new state.
     */
    private void toggleDownload(CommonBean bean, int position) {
        if (bean != null) {
            if (bean.isLocal) {
                CacheKeyHelper.getInstance().deleteDownload(bean);
                ToastUtil.show(AppConfig.getStringById(R.string.toast_downlaod_delete)
                        + bean.title);
                if (this.commonBean != null) {
                    DownloadStats.sendFavLog(bean.resourceId, this.commonBean.resourceId, false, this.commonBean.framePath,
                            this.commonBean.rootId, 15, this.commonBean.resType);
                }
            } else {
                CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean);
                ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download)
                        + bean.title);
                if (this.commonBean != null) {
                    DownloadStats.sendFavLog(bean.resourceId, this.commonBean.resourceId, true, this.commonBean.framePath,
                            this.commonBean.rootId, 15, this.commonBean.resType);
                }
            }
            bean.isLocal = !bean.isLocal;
            // Adapter positions count header views, so item 2 with one header is redrawn at row 3.
            adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
        }
    }
}
