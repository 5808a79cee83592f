/*
 * A video list for one category that adds a favorite icon for the category itself and hides the
 * list header. initFavButton shows the icon, and toggleFavorite flips the category's collected
 * state through CacheKeyHelper. Each toggle is logged, announced in a toast and reflected by
 * redrawing the icon.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.base.utils.ToastUtil;

public class VideoBookListFrg extends VideoHomeFrg {
	public static VideoBookListFrg newInstance(CommonBean cat) {
		VideoBookListFrg frg = new VideoBookListFrg();
		frg.commonBean = cat;
		return frg;
	}

	@Override
	protected void initFavButton() {
		if (commonBean == null) {
			return;
		}
		favIcon.setVisibility(View.VISIBLE);
		// Adds 10 dp of right padding, converted to pixels for the host activity.
		favIcon.setPadding(0, 0, DensityUtil.dip2px(getHostActivity(), 10), 0);
		refreshFavIcon();
	}

	@Override
	protected void toggleFavorite() {
		if (commonBean == null) {
			return;
		}
		int strId = 0;
		// The stored collected state decides the branch, not commonBean.favorite, and the log
		// records the new state as !status.
		boolean status = CacheKeyHelper.getInstance().isCollected(commonBean);
		
		if (status) {
			CacheKeyHelper.getInstance().removeCollect(commonBean);
			strId = R.string.toast_downlaod_delete;
		} else {
			CacheKeyHelper.getInstance().addCollect(getHostActivity(), commonBean);
			strId = R.string.toast_begin_download;
		}

		DownloadStats.sendFavLog(commonBean.resourceId, commonBean.resourceId, !status, commonBean.framePath,
				commonBean.sourceId, 15, commonBean.resType);
		ToastUtil.show(AppConfig.getStringById(strId) + commonBean.title);
		commonBean.favorite = !commonBean.favorite;
		refreshFavIcon();
	}

	/**
	 * The icon is drawn from CacheKeyHelper's collected state, so it matches what toggleFavorite
	 * has just stored.
	 */
	private void refreshFavIcon() {
		favIcon.setImageResource(CacheKeyHelper.getInstance()
				.isCollected(commonBean) ? R.drawable.icon_favourite_checked
				: R.drawable.icon_favourite_normal);
	}

	@Override
	protected String getTitle() {
		return null != commonBean ? commonBean.title : "\u672a\u77e5\u5206\u7c7b";
	}

	@Override
	protected boolean isHeaderEnabled() {
		return false;
	}

}
