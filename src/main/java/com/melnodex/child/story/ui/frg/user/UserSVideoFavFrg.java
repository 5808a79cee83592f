/*
 * Lists the videos in one selected favorites folder in a three-column grid. setFavoriteId picks
 * the folder and restarts loading, and buildRequest builds likeList pages for that folder.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.ui.frg.UserVideoListFrg;

public class UserSVideoFavFrg extends UserVideoListFrg {
	private long favoriteId = 0; // 选中的收藏夹id

	public static UserSVideoFavFrg newInstance() {
		UserSVideoFavFrg frg = new UserSVideoFavFrg();
		return frg;
	}

	/**
	 * 设置收藏夹
	 * 
	 * @param id
	 */
	public void setFavoriteId(long id) {
		// A reload happens when the id changes or the loader reports it needs one. If listLoader
		// is null, only the id and loadCount change.
		if (favoriteId != id || (null != listLoader && listLoader.needsReload())) {
			favoriteId = id;
			loadCount = 0;
			if (null != listLoader) {
				listLoader.reload();
			}
		}
	}

	@Override
	protected int getSpanCount() {
		return 3;
	}

	@Override
	protected RequestParams buildRequest(final boolean clear) {
		RequestParams req = null;
		// Id 0 means no folder is selected, so no request is built.
		if (favoriteId == 0) {
			return req;
		}

		if (clear) {// 下拉刷新
			req = BabyApi.likeList(favoriteId, 0, pageSize);
		} else {
			req = BabyApi.likeList(favoriteId, loadCount, pageSize);
		}
		return req;
	}

}
