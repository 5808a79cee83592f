package com.melnodex.child.story.ui.frg.user;

import android.widget.Button;
import android.widget.TextView;

import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.VideoQuery;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.frg.UserVideoListFrg;

public class SVideoListFrg extends UserVideoListFrg {
	private TextView titleView = null;
	private Button actionButton = null;

	public static SVideoListFrg newInstance(final VideoQuery query0) {
		SVideoListFrg frg = new SVideoListFrg();
		VideoQuery query = query0;
		if(null == query) {
			// A missing query is replaced by one with id 0 so the fragment always has a query.
			query = new VideoQuery.Builder().setId(0).build();
		}
		// The category id is forced to 103 on every query, including one passed in, overwriting
		// its own value.
		query.cateId = 103;
		frg.videoQuery = query;
		// The default title is kept when the query has no name.
		if (!StringUtils.isEmpty(query.name)) {
			frg.title = query.name;
		}
		return frg;
	}

	@Override
	protected int getListType() {
		return 3;
	}

	@Override
	protected RequestParams buildRequest(final boolean clear) {
		RequestParams req = null;
		final DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user == null) {
			// With no signed-in user, load state 4 is set and no request is returned.
			setLoadState(4);
			return req;
		} else {
			if (clear) {// 下拉刷新
				// A refresh always restarts from page 0; otherwise the current page is fetched.
				req = BabyApi.worksList(user.getUid(), 0,
						pageSize);
			} else {
				req = BabyApi.worksList(user.getUid(),
						currentPage, pageSize);
			}
		}
		return req;
	}

}
