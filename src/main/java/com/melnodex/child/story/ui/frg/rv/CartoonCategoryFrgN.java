/*
 * Shows one category's cartoon items in a two-column grid and opens the tapped item in its own
 * screen. parseResponse reads the "list", "nav" and "ad" arrays from the server JSON, using
 * "cdnhost" as the image base, and hands them to addItems. For star and search categories,
 * addItems may open the first item of page 0 straight away and set singleStar. openBean builds the
 * next screen's arguments from this category bean (commonBean) and the tapped item. It then shows
 * a collection or list fragment, or, for search categories, starts ContainerActivity. Any
 * SearchEvent closes the host when it is a ContainerActivity.
 */
package com.melnodex.child.story.ui.frg.rv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.SearchEvent;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.rv.CartoonHomeAdapterN;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.frg.DuoHomeRecyclerViewFrg;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CartoonCategoryFrgN extends DuoHomeRecyclerViewFrg {
    /**
     * Set to true only when addItems opens the first item by itself, and never reset here. From
     * then on, every screen opened carries it under "PARAMS_SINGLE_STAR".
     */
    private boolean singleStar;

    private boolean isStarCategory() {
        // Matches two frame paths exactly; a null category bean counts as not a star category.
        return commonBean != null && (TextUtils.equals(commonBean.framePath, "cartoon_star") || TextUtils.equals(commonBean.framePath, "cartoon_star_his"));
    }

    private boolean isNavCategory() {
        return commonBean != null && TextUtils.equals(commonBean.framePath, "nav");
    }

    private boolean isSearchCategory() {
        // A substring test, so a frame path such as "home_search" also counts.
        return commonBean != null && !TextUtils.isEmpty(commonBean.framePath) && commonBean.framePath.contains("search");
    }

    /**
     * The parameter shadows the field: commonBean is the tapped item, while this.commonBean is the
     * category that owns this screen.
     */
    private void openBean(CommonBean commonBean, boolean fromSearch) {
        final Fragment tgFrg;
        // A positive categoryId means the item is a collection, so it gets VideoCollFrgN; zero or
        // a negative value gets the plain list screen.
        if (commonBean.categoryId > 0) {
            tgFrg = new VideoCollFrgN();
        } else {
            tgFrg = new CartoonlistFrgN();
        }
        // The frame path falls back to "nav" when there is no category bean or its framePath is
        // empty.
        final String frame = (this.commonBean == null || StringUtils.isEmpty(this.commonBean.framePath)) ? "nav" : this.commonBean.framePath;
        // Parent fields are filled only when the item has no parentId yet, so values the server
        // already set are kept. The item bean itself is changed, so the copy held by the adapter
        // keeps these fields too.
        if (TextUtils.isEmpty(commonBean.parentId) && (isStarCategory() || isNavCategory() || isSearchCategory())) {
            // Appending "" turns the numeric resourceId into the string that parentId holds.
            commonBean.parentId = this.commonBean == null ? "" : this.commonBean.resourceId + "";
            commonBean.parentImageUrl = this.commonBean == null ? "" : this.commonBean.image;
            commonBean.parentName = this.commonBean == null ? "" : this.commonBean.title;

        }
        // rootId falls back to 0 when there is no category bean.
        Bundle args = commonBean.buildBundle(frame, this.commonBean == null ? 0 : this.commonBean.rootId);
        args.putBoolean("PARAMS_SINGLE_STAR", singleStar);
        tgFrg.setArguments(args);
        // Search categories open the item through ContainerActivity and pass fromSearch on; every
        // other category pushes tgFrg through the main fragment navigator.
        if (isSearchCategory()) {
            ContainerActivity.startCartoonWithAuto(getActivity(), commonBean, fromSearch);
        } else {
            FragmentNavigator.showMainFragment(tgFrg, "");
        }
    }

    /**
     * Used when addItems opens an item by itself; it passes fromSearch as true, unlike a tap. A
     * null item at the position is ignored.
     */
    private void openItemAt(int position) {
        final CommonBean bean = (CommonBean) adapter.getItem(position);
        if (bean == null) {
            return;
        }
        openBean(bean, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_home_rv_fragment;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getHostActivity(), 2);
    }

    @Override
    protected boolean isBlockEnabled() {
        return true;
    }

    @Override
    protected int parseResponse(JSONObject jsonObject, boolean isCache) {
        if (jsonObject == null) {
            return this.getState();
        }

        // An empty default keeps the bean parser working when the response has no "cdnhost".
        String host = JsonUtil.getString(jsonObject, "cdnhost", "");
        FilterableList<CommonBean> listData = null, adData = null, navData = null;
        if (jsonObject.has("list")) {
            listData = new JsonArrayParser<CommonBean>().
                    parsePage(jsonObject, "list", CommonBeanParser.forBaseUrl(host), null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object param) {
                            // Each list bean gets its cache and state flags as it is parsed,
                            // before any filtering or display.
                            CacheKeyHelper.getInstance().applyCacheState(bean);
                            CacheKeyHelper.getInstance().applyState(bean);
                            return bean;
                        }
                    });
        }
        // This check runs before "nav" and "ad" are parsed, so a response whose list is empty
        // returns 4 and ignores those parts.
        if (listData == null || listData.size() == 0) {
            // 没有更多数据
            if (adapter != null) {
                adapter.loadMoreEnd();
            }
            return 4;
        }
        // A page older than the one requested counts as an error, e.g. loadCount 2 with a page-1
        // response. So does a missing adapter.
        if (listData.getPage() < this.loadCount || adapter == null) {
            return this.getState();
        }
        // The nav beans get the same flags as list beans.
        if (jsonObject.has("nav")) {
            navData = new JsonArrayParser<CommonBean>().
                    parsePage(jsonObject, "nav", CommonBeanParser.forBaseUrl(host), null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object param) {
                            CacheKeyHelper.getInstance().applyCacheState(bean);
                            CacheKeyHelper.getInstance().applyState(bean);
                            return bean;
                        }
                    });
        }
        if (jsonObject.has("ad")) {
            // Ad beans are parsed without the per-bean callback, so no cache or state flags are
            // applied to them.
            adData = JsonListParser.parseListFiltered(jsonObject, "ad",
                    CommonBeanParser.forBaseUrl(host), null);
        }
        return this.addItems(adData, navData, listData);
    }

    @Override
    protected int addItems(FilterableList<CommonBean> ad, FilterableList<CommonBean> nav, FilterableList<CommonBean> items) {
        // super.addItems runs first so the page is already in the adapter before a first item is
        // opened.
        int state = super.addItems(ad, nav, items);
        if (isStarCategory() || isSearchCategory()) {
            // 首页只有一项，或首项是合集时，直接打开
            if (items != null && items.getPage() == 0 && (items.size() == 1 || (items.size() > 1 && items.get(0).categoryId > 0))) {
                singleStar = true;
                openItemAt(0);
            }
        }
        return state;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    protected String getTitle() {
        // "未知分类" is the fallback title when no category bean was given.
        return commonBean == null ? "未知分类" : commonBean.title;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new CartoonHomeAdapterN(null, true);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The cast relies on createAdapter having built a CartoonHomeAdapterN. A tap opens the
        // item with fromSearch set to false.
        CartoonHomeAdapterN cadapter = (CartoonHomeAdapterN) adapter;
        final CommonBean bean = cadapter.getItem(position);
        openBean(bean, false);
    }

    /**
     * Runs on the main thread. When the category lives inside the main activity rather than a
     * ContainerActivity, the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCartoonList(SearchEvent event) {
        if (getHostActivity() instanceof ContainerActivity) {
            getHostActivity().finish();
        }
    }
}
