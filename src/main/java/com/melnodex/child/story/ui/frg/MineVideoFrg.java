/*
 * Shows the user's saved video list and registers a shared download observer on each item when the
 * list loads. Tapping a row plays it when its state is 1, together with the other state 1 rows.
 * Otherwise the tap starts a download, unless one is already running, in which case a toast asks
 * the user to wait. Row buttons delete or share an item, and onDestroy releases
 * DataManagerMelnodex.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gallavia.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.DataManagerMelnodex;
import com.melnodex.child.story.media.video.VideoPlayerLauncher;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.VideoAdapter;
import com.melnodex.child.story.ui.controller.DownloadObserver;
import com.melnodex.ui.utils.ViewUtils;

public class MineVideoFrg extends VideoHomeFrg {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long index) {
        CommonBean bean = mAdapter.getList().get(pos);
        // Only state 1 items go to the player, so the index is recomputed in the filtered list.
        // For rows [X state 1, Y state 0, Z state 1], tapping Z at position 2 plays [X, Z] from
        // index 1.
        if (bean.state == 1)//本地视频
        {
            DuoList<CommonBean> listBean = new DuoList<>();
            int index = 0;
            for (CommonBean b : mAdapter.getList()) {
                if (b.state == 1) {
                    // The comparison is by identity, so it matches the tapped bean itself, not an
                    // equal copy.
                    if (b == bean) index = listBean.size();
                    listBean.add(b);
                }
            }
            listBean.setHasMore(false);
            VideoPlayerLauncher.getInstance().play(getCurActivity(), mParentBean , listBean, index);
        } else if (!DataManagerMelnodex.getInstance().isDownloading(bean.resourceId)) {
            // downloadObserver is the same instance registered in refreshData, so download
            // progress reaches this fragment's callback.
            DataManagerMelnodex.getInstance().download(bean, downloadObserver);
        } else {
            ToastUtils.show(getCurActivity(), "视频正在下载中，请稍后再播放");
        }
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        // The tag is parsed before the view id is checked, so every view that uses this listener
        // needs a numeric position tag.
        int pos = Integer.parseInt(v.getTag().toString());
        final CommonBean bean = mAdapter.getItem(pos);
        if (bean != null) {
            if (id == R.id.download_btn) { // 删除按钮
                if (bean != null && mParentBean != null) {
                    DataManagerMelnodex.getInstance().delete(bean);
                    // 加入统计
					AnalysisMgr.logDownload(bean.resourceId, ((CommonBean) mParentBean).resourceId,
							false, "", mParentBean.mRootId,
							15,
							SourceType.Melnodex);
                    // 将列表中的该项删除，并更新adapter
                    if (mAdapter.removeItem(pos)) {
                        if (mAdapter.getCount() == 0) {
                            setViewState(4);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (id == R.id.v_share) {
                // Sharing reads mParentBean.mFrPath, so this branch needs a parent bean to be set.
                ShareHelper.shareContent(getCurActivity(), bean, mParentBean, mParentBean.mFrPath, 2);
            }
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.my_list_empty_view, parent, false);

        ViewUtils.bindClick(view, R.id.btn_action,
                new VideoEmptyClickListener(this)).setText("");

        String txt = "您的列表是空的\n请到\"宝宝看\"下载歌曲";
        ViewUtils.bindText(view, R.id.empty_indicate_tv, txt)
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_empty_myvideo, 0, 0, 0);
        return view;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        if (mAdapter == null) {
            VideoAdapter va = new VideoAdapter(getCurActivity());
            va.setEditMode(false);
            mAdapter = va;
        }
        return mAdapter;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected void refreshData() {
        DuoList<CommonBean> list = getLocalList();
        if (list != null && list.size() != 0) {
            // Each bean gets the observer before the list is shown, so download changes for listed
            // videos reach the callback.
            for (CommonBean bean : list) {
                DataManagerMelnodex.getInstance().addObserver(bean, downloadObserver);
            }
            mAdapter.setList(list);
            setViewState(2);
        } else {
            setViewState(4);
        }
        mRefreshLayout.setRefreshing(false);
    }

    private DuoList<CommonBean> getLocalList() {

        DuoList<CommonBean> list = null;
        if (mParentBean != null) {
            // The manager's videos are copied into a new DuoList, so the adapter works on its own
            // list object. With no parent bean, the method returns null and refreshData shows
            // state 4.
            list = new DuoList<CommonBean>();
            list.addAll(DataManagerMelnodex.getInstance().getVideoList());
        }
        return list;
    }

    @Override
    protected String getName() {
        return (mParentBean == null ? "" : mParentBean.mName);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // release runs on the shared DataManagerMelnodex after the fragment's own teardown.
        DataManagerMelnodex.getInstance().release();
    }

    /**
     * Built once per fragment around a VideoDownloadCallback for this fragment.
     */
    private  DownloadObserver downloadObserver = new DownloadObserver(new VideoDownloadCallback(this));
}
