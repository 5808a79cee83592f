/*
 * Shows picture items in the shared home list. Tapping an item starts playback of the whole loaded
 * list. Clicking an item's fav button toggles its favorite state through CacheKeyHelper and shows
 * a toast with the item title. When a host category is set, the change is also logged against that
 * category. The bean's flag is then flipped and only that row is redrawn.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.logs.DownloadStats;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.PictureAdapter;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.VideoHeaderAdapter;
import com.melnodex.base.utils.ToastUtil;

public class PictureHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonBean item = adapter.getItem(position);
		// The player gets the adapter's whole item list, with the tapped index as the start
		// position.
		PlayerManager.getInstance().playList(getHostActivity(), commonBean, adapter.ensureItems(), position);
	}

	@Override
	protected CommHeaderAdapter createHeaderAdapter() {
		VideoHeaderAdapter ha = new VideoHeaderAdapter(commonBean);
		// The header shows at most two rows of columnCount items.
		ha.setMaxVisibleCount(columnCount * 2);
		return ha;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

        switch (viewId) {
			case R.id.fav_btn:
				// The button's tag holds the row position as text; a null or non-numeric tag
				// throws here.
				int position = Integer.parseInt(v.getTag().toString());
				CommonBean bean = adapter.getItem(position);
				if (bean == null) {
					break;
				}
				if(bean.favorite){ //已经收藏，执行取消收藏操作
					CacheKeyHelper.getInstance().removeCollect(bean);
					ToastUtil.show(AppConfig.getStringById(R.string.toast_downlaod_delete_picture) + bean.title);
					if (commonBean != null)
					DownloadStats.sendFavLog(bean.resourceId, commonBean.resourceId, false, commonBean.framePath, commonBean.sourceId,
							18, VideoSource.Melnodex);
				}else{
					CacheKeyHelper.getInstance().addCollect(getHostActivity(), bean);
					ToastUtil.show(AppConfig.getStringById(R.string.toast_begin_download_picture)
							+ bean.title);
					if (commonBean != null)
					DownloadStats.sendFavLog(bean.resourceId, commonBean.resourceId, true, commonBean.framePath, commonBean.sourceId,
							18, VideoSource.Melnodex);
				}
				// The flag is flipped only after the cache call, so the branch above reads the
				// state from before the click.
				bean.favorite = !(bean.favorite);
				listView.updateItem(position);
				break;
		}
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		return new PictureAdapter(getHostActivity());
	}
}
