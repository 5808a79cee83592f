/*
 * A list screen of CommonBean items built on DuoHomeListViewFrg. The header and load-more footer
 * are switched on or off by flags given to newInstance. Items are parsed with JsonArrayParser and
 * shown by StoryListAdapter. Tapping an item opens CartoonlistFrgN in the main container, and the
 * favorite button toggles a download through FeedItemActions.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StoryListAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.FragmentNavigator;

public class SetHomeFrg extends DuoHomeListViewFrg implements
		View.OnClickListener {

	private final String pageTag = "PictureHomeFrg";
	boolean showHeader;
	boolean showFooter;

	@Override
	protected boolean isHeaderEnabled() {
		return showHeader;
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return showFooter;
	}

	/**
	 * The flags are set as plain fields, not as arguments, so a copy the system recreates through
	 * the no-argument constructor gets false for both. showBack drives the load-more footer.
	 */
	public static SetHomeFrg newInstance(CommonBean homeBean, boolean showTitle,
			boolean showBack) {
		SetHomeFrg frg = new SetHomeFrg();
		frg.commonBean = homeBean;
		frg.showHeader = showTitle;
		frg.showFooter = showBack;
		return frg;
	}

	@Override
	protected ListCodec<CommonBean> getDataFactory() {
		// Its list request (type=list, method 21) is answered with page objects, as AudioHomeFrg's.
		return new JsonArrayParser<>();
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		return new StoryListAdapter(getHostActivity());
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
			case R.id.fav_btn:
				FeedItemActions.toggleDownloadAt(adapter, v, commonBean, listView,
						getHostActivity(), commonBean.method);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonBean bean = adapter.getItem(position);
		if (null == bean) {
			return;
		}
		showAblum(bean);
	}

	/**
	 * 打开专辑列表
	 */
	private void showAblum(final CommonBean bean) {
		if (bean != null) {
			// The tapped item takes this screen's rootId and framePath, replacing its own, before
			// it becomes the arguments for CartoonlistFrgN.
			bean.rootId = commonBean.rootId;
			bean.framePath = commonBean.framePath;
		}
		Fragment frg = new CartoonlistFrgN();
		frg.setArguments(bean.toBundle());
		FragmentNavigator.replaceMainFragment(R.id.app_child_layout, frg);

	}
}
