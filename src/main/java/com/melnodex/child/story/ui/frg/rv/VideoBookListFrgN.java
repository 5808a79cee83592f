/*
 * Shows the parent VideoHomeFrgN screen for one CommonBean and turns the right title-bar button
 * into a collect toggle. When ready, the button is shown, padded and given its icon. Each click
 * flips the collection state in CacheKeyHelper, logs it through DownloadStats, shows a toast with
 * the title and redraws the icon. Without a commonBean, the button is left as the parent set it.
 */
package com.melnodex.child.story.ui.frg.rv;

import android.view.View;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.ui.frg.VideoHomeFrgN;
import com.melnodex.child.story.util.DensityUtil;

import com.melnodex.base.utils.ToastUtil;

public class VideoBookListFrgN extends VideoHomeFrgN {

    /**
     * commonBean is assigned as a field rather than through fragment arguments.
     */
    public static VideoBookListFrgN newInstance(CommonBean bean) {
        VideoBookListFrgN frg = new VideoBookListFrgN();
        frg.commonBean = bean;
        return frg;
    }

    @Override
    protected String getTitle() {
        return commonBean == null ? "未知分类" : commonBean.title;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    protected void onRightButtonReady() {
        if (commonBean == null)
            return;
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setPadding(0, 0, DensityUtil.dip2px(getHostActivity(), 10), 0);
        updateFavIcon();
    }

    /**
     * The state is read once before changing it, so the action, the toast text and the flag sent
     * to sendFavLog (!saved, the new state) all agree. isLocal is inverted alongside to follow the
     * toggle.
     */
    @Override
    protected void onRightButtonClick() {
        if (commonBean == null)
            return;
        boolean saved = CacheKeyHelper.getInstance().isCollected(commonBean);
        int toastId;
        if (saved) {
            CacheKeyHelper.getInstance().removeCollect(commonBean);
            toastId = R.string.toast_downlaod_delete;
        } else {
            CacheKeyHelper.getInstance().addCollect(getHostActivity(), commonBean);
            toastId = R.string.toast_begin_download;
        }
        DownloadStats.sendFavLog(commonBean.resourceId, commonBean.resourceId, !saved, commonBean.framePath,
            commonBean.rootId, 15, commonBean.resType);
        ToastUtil.show(AppConfig.getStringById(toastId) + commonBean.title);
        commonBean.isLocal = !commonBean.isLocal;
        updateFavIcon();
    }

    /**
     * Reads the state back from CacheKeyHelper rather than from isLocal, so the icon follows what
     * is stored.
     */
    private void updateFavIcon() {
        rightButton.setImageResource(
            CacheKeyHelper.getInstance().isCollected(commonBean)
                ? /* Saved icon */ R.drawable.icon_favourite_checked : /*
                                                                    default icon
                                                                    */
                R.drawable.icon_favourite_normal);
    }
}
