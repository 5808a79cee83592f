/*
 * Shows one of the user's own audio lists, chosen by the parent bean's request type, with pull to
 * refresh but no paging or header. refreshData loads the list from DataManagerMelnodex into an
 * adapter built in delete mode. Tapping a row plays a copy of the shown items. The per-row delete
 * button removes the item from storage and from the adapter. Type 9 lists also get a top delete
 * action and delete through deleteCache without logging.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.DataManagerMelnodex;
import com.melnodex.child.story.media.PlayerLauncher;
import com.melnodex.child.story.ui.adapter.AudioDetailAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.ui.utils.ViewUtils;

public class MineAudioFrg extends AudioHomeFrg {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The player gets a fresh copy with hasMore set to false. The order is unchanged, so
        // position still indexes into it.
        DuoList<CommonBean> list = new DuoList<>();
        list.addAll(mAdapter.ensureItems());
        list.setHasMore(false);
        PlayerLauncher.getInstance(getCurActivity()).play(list, mParentBean, position);
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.download_btn) { // 删除按钮
            // The button's tag must hold the row position as a decimal string, or parseInt throws.
            int pos = Integer.parseInt(v.getTag().toString());
            final CommonBean bean = mAdapter.getItem(pos);
            if (bean != null && mParentBean != null) {
                // Type 9 rows are removed with deleteCache. Every other type uses delete and logs
                // the download change with the flag false.
                if (mParentBean.mRequestType == 9) {
                    DataManagerMelnodex.getInstance().deleteCache(bean);
                } else {
                    DataManagerMelnodex.getInstance().delete(bean);
                    // 加入统计
                    AnalysisMgr.logDownload(bean.resourceId, ((CommonBean) mParentBean).resourceId,
                            false, "", mParentBean.mRootId,
                            1,
                            SourceType.Melnodex);
                }
                // 将列表中的该项删除，并更新adapter
                if (mAdapter.removeItem(pos)) {
                    // Removing the last row switches to view state 4, the same state refreshData
                    // uses when nothing loads.
                    if (mAdapter.getCount() == 0) {
                        setViewState(4);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        String name = getName();
        String btnName = "";
        if (name.endsWith("")) {
            btnName = "";
        }
        View view = getInflater().inflate(R.layout.my_list_empty_view, null);

        ViewUtils.bindClick(view, R.id.btn_action,
                new AudioEmptyClickListener(this, btnName)).setText(
                "");
        String txt = "您的列表是空的\n请到\"宝宝听\"下载" + btnName;
        ViewUtils.bindText(view, R.id.empty_indicate_tv, txt)
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_empty_myaudio, 0, 0, 0);
        return view;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is created once and reused on later calls.
        if (mAdapter == null) {
            AudioDetailAdapter adapter = new AudioDetailAdapter(getCurActivity());
            adapter.setDeleteMode(true);
            mAdapter = adapter;
        }
        return mAdapter;
    }

    @Override
    protected void setupDeleteButton() {
        // Only type 9 lists get the top delete action; other types leave mActionBtn as it is.
        if (mParentBean != null
                && mParentBean.mRequestType == 9) {
            mActionBtn.setStatusImage("icon_delete");
            mActionBtn.setVisibility(android.view.View.VISIBLE);
            mActionBtn.setOnClickListener(new AudioDeleteClickListener(this));
        }
    }

    private DuoList<CommonBean> getLocalList() {
        DuoList<CommonBean> rets = null;
        if (mParentBean != null) {
            // Types 9, 10 and 11 map to the cache, favourite and local lists. Any other type, or a
            // null parent bean, gives null.
            switch (mParentBean.mRequestType) {
                case 9:
                    rets = DataManagerMelnodex.getInstance().getAudioCacheList();
                    break;
                case 10:
                    rets = DataManagerMelnodex.getInstance().getAudioFavList();
                    break;
                case 11:
                    rets = DataManagerMelnodex.getInstance().getAudioLocalList();
                    break;
            }
        }
        return rets;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected void refreshData() {
        DuoList<CommonBean> list = getLocalList();
        // A null or empty list shows state 4; otherwise the adapter gets the list and state 2 is
        // shown. The refresh spinner stops in both cases.
        if (list != null && list.size() != 0) {
            mAdapter.setList(list);
            setViewState(2);
        } else {
            setViewState(4);
        }
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    protected String getName() {
        return (mParentBean == null ? "" : mParentBean.mName);
    }

}
