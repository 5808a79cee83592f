/*
 * Shows the current user's video works in a three-column grid on top of UserVideoListFrg.
 * newInstance prepares the query bean. buildRequest builds each page request from the logged-in
 * user's uid, or returns null when no user is logged in.
 */
package com.melnodex.child.story.ui.frg.user;

import android.widget.Button;
import android.widget.TextView;

import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.frg.UserVideoListFrg;
import com.melnodex.child.story.util.AppConstants;

public class SVideoListFrg extends UserVideoListFrg {
	private TextView titleView = null;
	private Button actionButton = null;

	public static SVideoListFrg newInstance(final CommonBean query0) {
		SVideoListFrg frg = new SVideoListFrg();
		CommonBean query = query0;
		if(null == query) {
			// With no query given, a bean with resource id 0 is built so the method and title can
			// still be set.
			query = new CommonBean.Builder().setResourceId(0).build();
		}
		// The method is always overwritten, and the bean passed in is modified, not copied.
		query.method = AppConstants.METHOD_USER_VIDEO_LIST;
		frg.commonBean = query;
		// An empty title leaves the fragment's inherited title unchanged.
		if (!StringUtils.isEmpty(query.title)) {
			frg.title = query.title;
		}
		return frg;
	}

	@Override
	protected int getSpanCount() {
		return 3;
	}

	@Override
	protected RequestParams buildRequest(final boolean clear) {
		RequestParams req = null;
		final DuoUser user = UserManager.getInstance().getCurrentUser();
		if (user == null) {
			// With no current user, the fragment is set to state 4 and a null request is returned.
			setState(4);
			return req;
		} else {
			// A refresh passes 0 as the position argument, and a load-more passes loadCount.
			if (clear) {// 下拉刷新
				req = BabyApi.worksList(user.getUid(), 0,
						pageSize);
			} else {
				req = BabyApi.worksList(user.getUid(),
						loadCount, pageSize);
			}
		}
		return req;
	}

}
