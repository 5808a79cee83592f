/*
 * Shows a list of CommonBean items whose first page is handed to newInstance, so the first
 * loadData displays it without a request. Later pages come from the parent's request path:
 * buildRequest picks the page, parseResponse reads the "nav" array, and appendData merges each
 * page into both the items field and the adapter. Whether commonBean's method is the video-list
 * method decides the adapter, the layout manager and what an item click does. A grid item opens a
 * VideoCollFrgN or CartoonlistFrgN, while a simple row either toggles a download or navigates to a
 * fragment built by FeedItemActions.
 */
package com.melnodex.child.story.ui.frg.rv;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.ui.adapter.rv.CartoonHomeAdapterN;
import com.melnodex.child.story.ui.adapter.rv.SimpleCatAdapterN;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.frg.DuoHomeRecyclerViewFrg;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.AppConstants;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

public class SetlistFrgN extends DuoHomeRecyclerViewFrg {

	/**
	 * Consumed by the first loadData call, which sets it to false so every later call takes the
	 * reload branch.
	 */
	boolean firstLoad = true;

	/**
	 * Mirrors what the adapter shows: appendData replaces it with the first page when the adapter
	 * is empty and appends to it otherwise.
	 */
	private FilterableList<CommonBean> items = new FilterableList<>();
	/**
	 * A positive categoryId opens VideoCollFrgN, and zero or negative opens CartoonlistFrgN.
	 * Without a commonBean, the bundle's origin falls back to "default" and root 0.
	 */
	private void openItem(CommonBean bean) {
		if (bean == null) {
			return;
		}

		Fragment fragment;
		if (bean.categoryId > 0) {
			fragment = new VideoCollFrgN();
		} else {
			fragment = new CartoonlistFrgN();
		}
		CommonBean pageBean = commonBean;
		String pageFrom = pageBean == null ? "default" : pageBean.framePath;
		int pageRoot = pageBean == null ? 0 : pageBean.rootId;
		fragment.setArguments(bean.buildBundle(pageFrom, pageRoot));
		FragmentNavigator.showMainFragment(fragment,"");
	}

	/**
	 * Only the items are filled in; this factory leaves commonBean unset.
	 */
	public static SetlistFrgN newInstance(FilterableList<CommonBean> beans) {
		SetlistFrgN fr = new SetlistFrgN();
		fr.items.append(beans);
		return fr;
	}

	/**
	 * An empty adapter and an empty page return 4 without touching the adapter; otherwise the page
	 * is added and 2 is returned. Replacing items when the adapter is empty keeps items in step
	 * with the adapter after a clear. isMore decides whether load-more stays open or ends.
	 */
	protected int appendData(FilterableList<CommonBean> list) {
		if (adapter.getData().isEmpty()) {
			if (list == null || list.isEmpty()) {
				return 4;
			}
			items = list;
		} else {
			items.append(list);
		}
		adapter.addData(list);
		if (list.isMore()) {
			adapter.loadMoreComplete();
		} else {
			adapter.loadMoreEnd(true);
		}
		return 2;
	}


	/**
	 * For video- and audio-list methods, requests a page of LoadableFrg.pageSize items by
	 * resourceId. A retry restarts at page 0; otherwise the page is loadCount, which is 1 right
	 * after the preloaded page, so the next request asks for page 1.
	 */
	@Override
	protected RequestParams buildRequest(boolean retry) {
		if (commonBean == null) {
			return null;
		}
		if (commonBean.method == AppConstants.METHOD_VEDIO_LIST || commonBean.method == AppConstants.METHOD_AUDIO_LIST) {
			if (retry)
				return BabyApi.listRequest(commonBean.resourceId, 0, LoadableFrg.pageSize);
			else
				return BabyApi.listRequest(commonBean.resourceId, loadCount, LoadableFrg.pageSize);
		} else
			return super.buildRequest(retry);
	}

	/**
	 * The first call never requests: it shows the preloaded page, bumps loadCount past it and sets
	 * load-more from isMore. Later calls clear the adapter, re-add the kept items through addItems
	 * if there are any, and only fall back to the parent's loadData when items is empty.
	 */
	@Override
	protected void loadData() {
		// the first page was handed in through newInstance, so show it without a request
		if(firstLoad){
			firstLoad = false;
			adapter.addData(items);
			loadCount++;
			if (items != null && items.isMore()) {
				adapter.loadMoreComplete();
			} else {
				adapter.loadMoreEnd(true);
			}
			setState(2);
		}
		else {
			if (adapter != null) {
				clearAdapterData();
			}
			if(items!=null&&items.size()>0){
				addItems(null,null,items);
				return;
			}
			super.loadData();
		}
	}

	/**
	 * Items come from "nav", with URLs resolved through the response's cdnhost (empty when
	 * absent), and each passes through CacheKeyHelper's isCollected and applyState. A missing or
	 * empty page ends load-more and returns 4. A page number below loadCount leaves the state
	 * unchanged, e.g. page 0 arriving after loadCount reached 1.
	 */
	@Override
	protected int parseResponse(JSONObject response, boolean refresh) {
		if (response == null) {
			return getState();
		}
		FilterableList<CommonBean> list = null;
		String baseUrl = JsonUtil.optString(response, "cdnhost", "");

		if (response.has("nav")) {
			list = new JsonArrayParser<CommonBean>().parsePage(
					response,
					"nav",
					CommonBeanParser.forBaseUrl(baseUrl),
					null,
					new Callback<CommonBean>() {
						@Override
						public CommonBean call(CommonBean item, Object arg) {
							CacheKeyHelper.getInstance().isCollected(item);
							CacheKeyHelper.getInstance().applyState(item);
							return item;
						}
					});
		}
		if (list == null || list.size() == 0) {
			if (adapter != null) {
				adapter.loadMoreEnd();
			}
			return 4;
		}
		int pg = list.getPage();
		if ((pg < loadCount) || adapter == null) {
			return getState();
		}

		return appendData(list);
	}

	@Override
	protected String getTitle() {
		return commonBean == null ? "未知分类" : commonBean.title;
	}


	@Override
	protected boolean isAutoLoadEnabled() {
		return false;
	}

	/**
	 * Video-list pages get CartoonHomeAdapterN in a two-column grid, matching createLayoutManager
	 * below. Audio-list and other methods get SimpleCatAdapterN with the parent's layout manager.
	 */
	@Override
	protected BaseQuickAdapter createAdapter() {
		return (commonBean != null && commonBean.method == AppConstants.METHOD_VEDIO_LIST) ? new CartoonHomeAdapterN(null, true) : new SimpleCatAdapterN(null);
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		if (commonBean != null && commonBean.method == AppConstants.METHOD_VEDIO_LIST) {
			return new GridLayoutManager(getHostActivity(), 2);
		} else {
			return super.createLayoutManager();
		}
	}

	/**
	 * The adapter type decides the handling: on the grid adapter any child click goes through
	 * openItem. On the simple adapter, fav_btn toggles the download and returns, while every other
	 * child view navigates into app_child_layout.
	 */
	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		if (adapter instanceof CartoonHomeAdapterN) {
			CartoonHomeAdapterN ad = (CartoonHomeAdapterN) adapter;
			CommonBean item = ad.getItem(position);
			openItem(item);

		} else {
			CommonBean item = (CommonBean) adapter.getItem(position);
			int vId = view.getId();
			if (vId == R.id.fav_btn) {
				boolean addToList = FeedItemActions.toggleDownload(
						item,
						commonBean,
						getHostActivity(),
						commonBean.method);
				if (addToList) {
					// Adapter positions exclude headers, so the header count is added to reach the
					// right row.
					adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
				}
				return;
			}
			CommonBean pageBean = this.commonBean;
			String pageFrom = pageBean.framePath;
			int pageRoot = pageBean.rootId;
			Fragment fragment = FeedItemActions.createFragment(item, pageFrom, pageRoot);
			CommonBean fragmentPage = this.commonBean;
			String fragmentFrom = fragmentPage.framePath;
			int fragmentRoot = fragmentPage.rootId;
			fragment.setArguments(item.buildBundle(fragmentFrom, fragmentRoot));
			FragmentNavigator.replaceMainFragment(R.id.app_child_layout, fragment);
		}
	}


	@Override
	protected int getLayoutId() {
		return R.layout.video_home_rv_fragment;
	}

}
