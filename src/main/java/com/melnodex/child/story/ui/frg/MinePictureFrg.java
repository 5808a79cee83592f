/*
 * Shows the user's saved picture list from DataManagerMelnodex in an edit-mode adapter, with
 * paging turned off. refreshData either fills the adapter or shows the empty view. A row's fav_btn
 * deletes the item from storage, logs it as a removed favourite and removes it from the adapter.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.DataManagerMelnodex;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.PictureAdapter;
import com.melnodex.ui.utils.ViewUtils;

public class MinePictureFrg extends PictureHomeFrg {

    @Override
    protected void refreshData() {
        DuoList<CommonBean> list = getLocalList();
        // State 2 is set when there are items and state 4 for a null or empty list. The refresh
        // spinner stops in both cases.
        if (list != null && list.size() != 0) {
            mAdapter.setList(list);
            setViewState(2);
        } else {
            setViewState(4);
        }
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.fav_btn) { // 删除按钮
            // The clicked view's tag must carry the row position as a decimal string.
            int pos = Integer.parseInt(v.getTag().toString());
            final CommonBean bean = mAdapter.getItem(pos);
            if (bean != null && mParentBean != null) {
                // Storage is updated and the change logged before the adapter row is removed, so
                // the deletion stands even if removeItem reports false.
                DataManagerMelnodex.getInstance().delete(bean);
                // 加入统计
                AnalysisMgr.logFavorite(bean.resourceId, ((CommonBean) mParentBean).resourceId, false,
                        "", mParentBean.mRootId,
                        18,
                        SourceType.Melnodex);
                // 将列表中的该项删除，并更新adapter
                if (mAdapter.removeItem(pos)) {
                    // Removing the last row switches to state 4 instead of redrawing an empty
                    // list.
                    if (mAdapter.getCount() == 0) {
                        setViewState(4);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private DuoList<CommonBean> getLocalList() {
        return DataManagerMelnodex.getInstance().getPictureList();
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is created only on the first call; later calls return the same one.
        if (mAdapter == null) {
            PictureAdapter adapter = new PictureAdapter(getCurActivity());
            adapter.setEditMode(true);
            mAdapter = adapter;
        }
        return mAdapter;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.my_list_empty_view,
                null);

        // The empty view's action button gets a PictureEmptyClickListener and blank text.
        ViewUtils.bindClick(view, R.id.btn_action,
                new PictureEmptyClickListener(this)).setText("");

        ViewUtils.bindText(view, R.id.empty_indicate_tv, "您的列表是空的\n请到\"宝宝看\"下载绘本")
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_empty_mypic, 0, 0, 0);
        return view;
    }

    @Override
    protected String getName() {
        return (mParentBean == null ? "" : mParentBean.mName);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
