/*
 * Shows study entries in a three-column grid, filled from a JSON response that can carry item,
 * nav, ad and banner lists. parseResponse parses each list and hands them to handleLoadedData. On
 * the first load, handleLoadedData stores every list, fills the nav header strip, caches ads and
 * binds the banner header; on later pages it only appends items. loadData replays the stored lists
 * instead of requesting again when items are already held. The banner ad header is resumed only
 * while two flags are both true: visible to the user and resumed.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.ui.adapter.study.StudyItem;
import com.melnodex.child.story.ui.adapter.study.StudySimpleAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.view.HeaderAdView;
import com.melnodex.child.story.ui.view.ad.BannerView;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 学习列表页面
 */
public class StudySimpleFrg extends DuoHomeRecyclerViewFrg {
    /**
     * Banner entries kept from the first load, so that loadData can pass them back into
     * handleLoadedData on a replay.
     */
    protected FilterableList<CommonBean> bannerList = new FilterableList<>();
    private BannerView adHeader;
    private View bannerContainer;
    /**
     * Set by setUserVisibleHint and read by refreshAdIfVisible; together with resumed, it gates
     * when the banner resumes.
     */
    private boolean visibleToUser = false;
    /**
     * Set in onResume and cleared in onPause, so the banner never resumes while the fragment is
     * paused.
     */
    private boolean resumed = false;

    /**
     * 初始化广告
     */
    private void initAdHeader2() {
        // Built from initHeaderViews; onPause, setUserVisibleHint and handleLoadedData use
        // adHeader afterwards, so header setup must come first.
        adHeader = new BannerView(getHostActivity());
        adHeader.setListener(new HeaderAdView.HeaderAdListener() {
            @Override
            public void onAdSelected(CommonBean adObj) {
                // The banner container stays hidden until an ad is actually selected. It is then
                // revealed with padding built from 6 and 15 dp, converted to pixels.
                setVisibleWithPadding(bannerContainer, true, DensityUtil.dip2px(6.0F), DensityUtil.dip2px(15.0F), DensityUtil.dip2px(6.0F), DensityUtil.dip2px(15.0F));
            }

            @Override
            public void onClick(View v) {

            }

            @Override
            public void onAdClosed() {

            }
        });

        // The banner becomes an adapter header, but its container starts hidden so an empty banner
        // takes no space.
        adapter.addHeaderView(adHeader.inflateView());
        bannerContainer = adHeader.getContainer();
        setViewVisible(bannerContainer, false);
    }

    /**
     * 构建 studyItem 列表，首次加载时前6项使用第一种类型，其余使用第二种类型
     *
     * @param list      数据列表
     * @param mustFirst 是否强制为第一项集合
     */
    private FilterableList<StudyItem> buildStudyItems(FilterableList<CommonBean> list, boolean mustFirst) {
        // Null or empty input gives an empty list, never null.
        FilterableList<StudyItem> cacheList = new FilterableList<>();
        if (list == null || list.size() == 0) {
            return cacheList;
        }
        // For example, with mustFirst and 10 entries, indices 0 to 5 become type 1 and 6 to 9
        // become type 2; later pages pass false, so all their entries are type 2.
        if (mustFirst) {
            for (int i = 0; i < list.size(); i++) {
                if (i < 6) {
                    cacheList.add(StudyItem.createType1(list.get(i)));
                } else {
                    cacheList.add(StudyItem.createType2(list.get(i)));
                }
            }
        } else {
            for (CommonBean node : list) {
                cacheList.add(StudyItem.createType2(node));
            }
        }
        return cacheList;
    }

    private void openStudyItem(CommonBean po) {
        if (po != null) {
            CartoonlistFrgN fragment = new CartoonlistFrgN();
            // The frame path and root id come from this page's commonBean, falling back to
            // "default" and 0 when there is none.
            Bundle b = po.buildBundle(
                    (commonBean == null) ? "default" : commonBean.framePath,
                    (commonBean == null) ? 0 : commonBean.rootId);
            fragment.setArguments(b);
            FragmentNavigator.showMainFragment(fragment, "");
        }
    }

    @Override
    public void clearAndReload(Object param) {
        // Hides the previous banner before reloading; it only shows again when onAdSelected fires
        // for the new data.
        if (bannerContainer != null) {
            setViewVisible(bannerContainer, false);
        }
        super.clearAndReload(param);
    }

    /**
     * 处理加载到的数据
     *
     * @param bannerList banner数据
     * @return 新数据状态
     */
    protected int handleLoadedData(FilterableList<CommonBean> adList,
                                   FilterableList<CommonBean> navList,
                                   FilterableList<CommonBean> itemList,
                                   FilterableList<CommonBean> bannerList) {
        //过滤
        filterBlocked(adList, navList, itemList);

        // A non-empty adapter means this is a later page: items are appended to the stored list
        // and adapter, and the nav, ad and banner lists are left as they are.
        if (!adapter.getData().isEmpty()) {//历史新添加
            this.itemList.append(itemList);
            adapter.addData(buildStudyItems(itemList, false));
        } else {//第一次加载
            if (itemList == null || itemList.isEmpty()) {
                // First load with no items returns 4, the same code parseResponse uses for an
                // empty list, and leaves the adapter untouched.
                return 4;
            }
            if (adList != null && !adList.isEmpty()) {
                AdCache.cache(commonBean, adList);
            }
            if (navList != null && !navList.isEmpty()) {
                headerAdapter.setDataSource(navList,
                        (commonBean == null) ? "" : commonBean.title,
                        (commonBean == null) ? -1 : commonBean.resourceId);
                setViewVisible(headerRecyclerView, true);
            }
            if (bannerList != null && !bannerList.isEmpty()) {
                adHeader.bind(commonBean, bannerList);
            }
            // Stored even when null; these fields are what loadData replays.
            this.bannerList = bannerList;
            adapter.addData(buildStudyItems(itemList, true));
            this.navList = navList;
            this.itemList = itemList;
            this.adList = adList;
        }
        // isMore decides whether the adapter keeps offering load-more; once the list reports no
        // more, onDataLoaded runs for the follow-up work.
        if (itemList.isMore()) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd(true);
        }
        if (!itemList.isMore()) {
            onDataLoaded();//数据加载完全后，处理一些后续任务
        }
        return 2;
    }

    /**
     * 加载数据，已有缓存数据时直接使用
     */
    @Override
    protected void loadData() {
        if (adapter != null) {
            // Clearing first makes the adapter empty, so the replay below takes the first-load
            // branch and rebuilds the headers and type 1 items.
            clearAdapterData();
        }
        // Held items are replayed without a request; only an empty or null itemList goes to the
        // base loader.
        if (itemList != null && itemList.size() > 0) {
            handleLoadedData(adList, navList, itemList, bannerList);
        } else {
            super.loadData();
        }
    }

    @Override
    protected int parseResponse(JSONObject response, boolean clear) {
        if (response == null) {
            return getState();
        }
        // The CDN host from the response is the base URL for every parser below; it defaults to ""
        // when absent.
        final String baseUrl = JsonUtil.getString(response, "cdnhost", "");
        FilterableList<CommonBean> itemList = response.has("list") ?
                (new JsonArrayParser<CommonBean>()).parsePage(response, "list", CommonBeanParser.forBaseUrl(baseUrl), null,
                        new Callback<CommonBean>() {
                            @Override
                            public CommonBean call(CommonBean po, Object param) {
                                CacheKeyHelper.getInstance().applyCacheState(po);
                                CacheKeyHelper.getInstance().applyState(po);
                                return po;
                            }
                        }) : null;
        if (itemList == null || itemList.size() == 0) {
            return 4;
        }
        // Only pages numbered at or above loadCount are applied. A lower page number, or a missing
        // adapter, leaves the state unchanged.
        if (itemList.getPage() >= loadCount && adapter != null) {
            FilterableList<CommonBean> navList = response.has("nav") ?
                    (new JsonArrayParser<CommonBean>()).parsePage(response, "nav", CommonBeanParser.forBaseUrl(baseUrl), null,
                            new Callback<CommonBean>() {
                                @Override
                                public CommonBean call(CommonBean po, Object param) {
                                    CacheKeyHelper.getInstance().applyCacheState(po);
                                    CacheKeyHelper.getInstance().applyState(po);
                                    return po;
                                }
                            }) : null;
            // Ads and banners use the filtered list parser without the CacheKeyHelper callback,
            // unlike the item and nav lists.
            FilterableList<CommonBean> adList = response.has("ad") ?
                    JsonListParser.parseListFiltered(response, "ad", CommonBeanParser.forBaseUrl(baseUrl), null) : null;
            FilterableList<CommonBean> bannerList = response.has("banner") ?
                    JsonListParser.parseListFiltered(response, "banner", CommonBeanParser.forBaseUrl(baseUrl), null) : null;

            return handleLoadedData(adList, navList, itemList, bannerList);
        }
        return getState();
    }

    @Override
    protected void initHeaderViews() {
        super.initHeaderViews();
        // The banner header is added after the base header views are set up.
        initAdHeader2();
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new StudySimpleAdapter(null);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three items per row.
        return new GridLayoutManager(getHostActivity(), 3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_study_simple;
    }

    @Override
    protected boolean isBlockEnabled() {
        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The clicked child's StudyItem wraps the bean that openStudyItem turns into a
        // CartoonlistFrgN.
        StudyItem item = (StudyItem) this.adapter.getItem(position);
        openStudyItem(item.getBean());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before pausing, so a setUserVisibleHint(true) while paused cannot resume the
        // banner.
        resumed = false;
        adHeader.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        refreshAdIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is recorded even before adHeader exists; the null check covers a hint that
        // arrives before the header views are built.
        visibleToUser = isVisibleToUser;
        if (adHeader == null) {
            return;
        }
        if (isVisibleToUser) {
            refreshAdIfVisible();
        } else {
            adHeader.pause();
        }
    }

    private void refreshAdIfVisible() {
        // For example, visible but paused means nothing happens; whichever of onResume or
        // setUserVisibleHint(true) completes the pair resumes the banner.
        if (visibleToUser && resumed) {
            adHeader.resume();
        }
    }
}
