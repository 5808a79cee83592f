/*
 * A picture-book grid where a tap on the favourite button toggles that book's download. Any other
 * tap opens the reader through PlayLauncher, with the whole adapter list and the tapped position.
 * toggleDownload reads the item's isLocal flag and then either deletes the download or starts one.
 * It shows a toast, sends a favourite log with the parent commonBean's fields, flips the flag and
 * refreshes only that row.
 */
package com.melnodex.child.story.ui.frg.rv;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.ui.adapter.rv.PictureHomeAdapter;
import com.melnodex.child.story.ui.frg.DuoHomeRecyclerViewFrg;

import com.melnodex.base.utils.ToastUtil;

import java.util.ArrayList;

public class PictureHomeFrgN extends DuoHomeRecyclerViewFrg {
    @Override
    protected int getLayoutId() {
        return R.layout.pic_home_rv_frgament;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new PictureHomeAdapter();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The clicked child view's id is what separates the favourite button from a tap on the
        // rest of the item.
        int id = view.getId();
        if (id == R.id.fav_btn) {
            toggleDownload(position);
            return;
        }
        // The reader gets the adapter's full data list, cast to ArrayList, plus the clicked index,
        // so it can page through the neighbouring books.
        PlayLauncher.getInstance().openBookFromList(getHostActivity(), commonBean, (ArrayList<CommonBean>) this.adapter.getData(), position);
    }

    private void toggleDownload(int position) {
        final CommonBean bean = (CommonBean) adapter.getItem(position);
        if (bean == null) return;
        // isLocal picks the action: a local book is deleted, any other book starts downloading.
        // The log calls read commonBean's fields, so a parent bean must be set.
        if (bean.isLocal) {
            CacheKeyHelper.getInstance().deleteDownload(bean);
            ToastUtil.show(AppConfig
                    .getStringById(R.string.toast_downlaod_delete_picture)+ bean.title);
            DownloadStats.sendFavLog(bean.resourceId, commonBean.resourceId, false,
                    commonBean.framePath, commonBean.rootId, 18, VideoSource.Melnodex);
        } else {
            CacheKeyHelper.getInstance().startDownload(getHostActivity(), bean);
            ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download_picture) + bean.title);
            DownloadStats.sendFavLog(bean.resourceId, commonBean.resourceId, true,
                    commonBean.framePath, commonBean.rootId, 18, VideoSource.Melnodex);
        }
        // The flag is flipped here right after the request, without waiting for the download or
        // delete to finish.
        bean.isLocal = !bean.isLocal;
        // 局部刷新收藏按钮
        adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount(), 1);
    }
}
