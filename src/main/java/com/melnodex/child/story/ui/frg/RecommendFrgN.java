/*
 * Runs the recommendation home tab on DuoHomeRecyclerViewFrg. It pages through
 * BabyApi.getRecommend, parses the "list" array into CommonBeans for a 3-column grid, and passes
 * up to four "nav" entries to a RadioHeaderAdapter header. A player status listener is added to
 * MainPlayController in createContentView2 and removed in onDestroy; it switches the header's idle
 * state when playback changes. Child clicks stamp the bean with framePath "recommend" and the
 * current root id, then replace the main fragment with the one FeedItemActions builds.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.ui.adapter.RecommendAdapterN;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.RadioHeaderAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

public class RecommendFrgN extends DuoHomeRecyclerViewFrg {

	/**
	 * A single instance is kept in a field so removeListener in onDestroy gets the same object
	 * that addListener registered.
	 */
	PlayerContracts.StatusListener playerListener = new HeaderRefreshListener();


	public static RecommendFrgN newInstance() {
		RecommendFrgN frg = new RecommendFrgN();
		frg.showStatus = false;
		return frg;
	}

	@Override

	protected RequestParams buildRequest(boolean isRefresh) {
		// A refresh always asks from offset 0; a load-more asks from loadCount. Both use
		// LoadableFrg.pageSize.
		if (isRefresh) {
			return BabyApi.getRecommend(commonBean, 0, LoadableFrg.pageSize);
		} else {
			return BabyApi.getRecommend(commonBean, loadCount, LoadableFrg.pageSize);
		}
	}

	@Override
	protected View createContentView2(ViewGroup container) {
		View contentView = super.createContentView2(container);
		MainPlayController.getInstance().addListener(playerListener);
		return contentView;
	}

	@Override
	protected int parseResponse(JSONObject response, boolean isRefresh) {
		int state;
		if (null == response) {
			state = getState();
			return state;
		}

		if (!response.has("list")) {
			state = 4;
			return state;
		}

		// The same "cdnhost" base URL, or an empty string if absent, is passed to the parser for
		// both the list and nav arrays.
		String baseUrl = JsonUtil.getString(response, "cdnhost", "");

		FilterableList items =
				new JsonArrayParser<CommonBean>().parsePage(response, "list", CommonBeanParser.forBaseUrl(baseUrl), null, new Callback<CommonBean>() {
					@Override
					public CommonBean call(CommonBean value, Object extra) {
						CacheKeyHelper.getInstance().cacheBean(value);
						CacheKeyHelper.getInstance().cacheBean(value);

						value.playMode = 4;
						CommonBean tmp = CacheKeyHelper.getInstance().get(value.resourceId);

						if(tmp != null && value.downloadSize ==0){
							value.percent = 1;
						}

						return value;
					}
				});

		if (items == null || items.size() == 0) {
			state = 4;
			return state;
		}

		// A page number below loadCount is not merged, e.g. page 1 arriving when loadCount is
		// already 2 leaves the list as it is.
		if (items.getPage() < loadCount || null == adapter) {
			return getState();
		} else {
			FilterableList topItems = null;
			if (response.has("nav")) {
				topItems = new JsonArrayParser<CommonBean>().parsePage(response, "nav", CommonBeanParser.forBaseUrl(baseUrl), null, null);

				// Removing from the end keeps the first four entries in place; with 6 nav items,
				// indices 5 and 4 go and 0 to 3 remain.
				int maxcn = 4;
				if (topItems != null && topItems.size() > maxcn) {
					for (int i = topItems.size() - 1; i >= maxcn; --i) {
						topItems.remove(i);
					}
				}
			}

			state = addItems(null, topItems, items);
			return state;
		}
	}

	@Override
	protected void initHeaderViews() {
		// spanCount is set before the super call so the base setup and createHeaderAdapter see 4,
		// giving a header maximum of 4*2 = 8 visible items.
		spanCount = 4;
		super.initHeaderViews();
	}

	@Override
	protected BaseQuickAdapter createAdapter() {
		return new RecommendAdapterN(null);
	}

	@Override
	protected CommHeaderAdapter createHeaderAdapter() {
		CommHeaderAdapter header = new RadioHeaderAdapter(commonBean);
		header.setMaxVisibleCount(spanCount*2);
		return header;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set after super.onCreate: no side or top padding, and 11 dp converted to pixels at the
		// bottom.
		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = DensityUtil.dip2px(11.0F);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainPlayController.getInstance().removeListener(playerListener);
	}

	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		// The bean comes from the fragment's own adapter field, not the adapter parameter. rootId
		// is 0 when this fragment has no commonBean.
		CommonBean bean = (CommonBean) this.adapter.getItem(position);
		int rootId = 0;
			if (commonBean == null) {
			rootId = 0;
		} else {
			rootId = commonBean.rootId;
		}



		bean.framePath = "recommend";
		bean.rootId = rootId;

		// The bundle is built after framePath and rootId are set, so it carries both; "showstatus"
		// false is added before it is attached to the new fragment.
		Bundle frgArg = bean.toBundle();
		Fragment newFrg = FeedItemActions.createFragment(bean, bean.framePath, rootId);
		frgArg.putBoolean("showstatus", false);
		newFrg.setArguments(frgArg);
		FragmentNavigator.replaceMainFragment(R.id.app_child_layout, newFrg);
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		// The item grid uses 3 columns, separate from the header's spanCount of 4.
		return new GridLayoutManager(getHostActivity(), 3);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frg_recommend;
	}

	class HeaderRefreshListener extends EmptyStatusListener {
		@Override
		public void onPlayStateChanged(boolean playing) {
			refreshHeader(playing);
		}

		@Override
		public void onBeanChanged(boolean playing, CommonBean playItem) {
			// A bean change always passes false, whatever the play state.
			refreshHeader(false);
		}

		public void refreshHeader(boolean playing) {
			// Skips when there is no header or it is empty. The cast relies on createHeaderAdapter
			// returning a RadioHeaderAdapter.
			if (headerAdapter == null || headerAdapter.getItemCount() <= 0) {
				return;
			}
			((RadioHeaderAdapter) headerAdapter).setIdle(playing);
		}
	}
}
