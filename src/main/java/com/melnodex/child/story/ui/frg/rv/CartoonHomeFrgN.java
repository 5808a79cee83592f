/*
 * Builds a cartoon root's home grid with three parts: a banner header, a collapsible header
 * adapter, and an item list led by the root's recent history. parseResponse reads the "list",
 * "nav", "ad" and "banner" arrays and passes them through addItemsWithBanner. That method binds
 * the banner only while the adapter is empty and then calls addItems. The filterBlocked override
 * drops items already in history and puts the history list in front on the first fill.
 * mergeHistory rebuilds the shown list the same way whenever an ItemEvent.BeanItem arrives. Banner
 * playback runs only while the fragment is both resumed and visible to the user; either flag going
 * false pauses it.
 */
package com.melnodex.child.story.ui.frg.rv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.ItemEvent;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.VideoHeaderAdapter;
import com.melnodex.child.story.ui.adapter.rv.CartoonHomeAdapterN;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.frg.DuoHomeRecyclerViewFrg;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.view.HeaderAdView;
import com.melnodex.child.story.ui.view.ad.BannerView;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;

import com.melnodex.base.utils.CollectionUtil;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CartoonHomeFrgN extends DuoHomeRecyclerViewFrg {
    /**
     * Created in initHeader. onPause calls pause on it without a null check, so initHeaderViews
     * must have run before the first onPause.
     */
    private BannerView adHeader;
    private View bannerContainer;
    /**
     * An argument key read in onCreate; when it is absent, showIndex stays true.
     */
    public final static String PARAM_SHOW_INDEX = "PARAM_SHOW_INDEX";
    private boolean showIndex = true;
    /**
     * Holds the banner beans from the last "banner" array that was bound. loadData reuses it to
     * rebind the banner when items are already in memory.
     */
    protected FilterableList<CommonBean> cachedList = new FilterableList<>();

    protected int addItemsWithBanner(FilterableList<CommonBean> adList, FilterableList<CommonBean> navList,
                                     FilterableList<CommonBean> itemList, FilterableList<CommonBean> cachedList) {
        // The banner is rebound only when the adapter holds no data, which is the first page after
        // a clear. For later pages the banner argument is ignored and the field keeps its value.
        if (adapter.getData().isEmpty()) {
            if (cachedList != null && !cachedList.isEmpty()) {
                adHeader.bind(commonBean, cachedList);
            }
            // The field is replaced even when the new banner list is null or empty, so a later
            // in-memory reload shows no banner.
            this.cachedList = cachedList;
        }

        return addItems(adList, navList, itemList);
    }

    @Override
    protected void clearAdapterData() {
        if (adapter.getData() != null) {
            // Empties the adapter; the check only guards against a null data list.
            adapter.setNewData(null);
        }
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // showIndex comes from the PARAM_SHOW_INDEX argument read in onCreate.
        CartoonHomeAdapterN adapter = new CartoonHomeAdapterN(null, showIndex);
        adapter.setRecentRoot(commonBean);
        return adapter;
    }

    @Override
    protected CommHeaderAdapter createHeaderAdapter() {
        CommHeaderAdapter headerAdapter = new VideoHeaderAdapter(commonBean);
        // The header adapter shows at most two rows before it expands; with spanCount 2, that is 4
        // entries.
        headerAdapter.setMaxVisibleCount(2 * spanCount);
        headerAdapter.setExpandable(true);
        return headerAdapter;
    }

    @Override
    protected void initHeaderViews() {
        super.initHeaderViews();
        // The banner header is added after the base headers, so it comes below them.
        initHeader();
    }

    private void initHeader() {
        adHeader = new BannerView(getHostActivity());
        adHeader.setListener(new HeaderAdView.HeaderAdListener() {
            @Override
            public void onAdSelected(CommonBean adBean) {
                // The banner area stays hidden until an ad is actually selected; it then appears
                // with 15dp padding on every side.
                setVisibleWithPadding(bannerContainer, true, DensityUtil.dip2px(15f),
                        DensityUtil.dip2px(15f), DensityUtil.dip2px(15f), DensityUtil.dip2px(15f));
            }

            @Override
            public void onClick(View v) {

            }

            @Override
            public void onAdClosed() {

            }
        });
        // The container can only be fetched after inflateView, which is why it is hidden right
        // after, until an ad arrives.
        adapter.addHeaderView(adHeader.inflateView());
        bannerContainer = adHeader.getContainer();
        setViewVisible(bannerContainer, false);
    }

    @Override
    protected void loadData() {
        // The adapter is emptied first. Cached items are then re-added or a fresh load starts, so
        // the history prefix in filterBlocked sees an empty adapter.
        if (adapter != null) {
            this.clearAdapterData();
        }

        // When itemList already holds items, the stored ad, nav, item and banner lists are
        // replayed without a network load.
        if (itemList != null && itemList.size() > 0) {
            addItemsWithBanner(adList, navList, itemList, cachedList);
            return;
        }

        super.loadData();
    }

    /**
     * 加载历史记录
     */

    private FilterableList<CommonBean> loadHisData(boolean force) {
        // With force set, this rereads the root's history from ContentManager, passing -1 as the
        // root when there is no bean and 2 as the second argument. Without force, it returns the
        // last list read.
        if (force) {
            historyList = ContentManager.getInstance().getDownDataHelper().getRootHistoryPaged(commonBean != null ? commonBean.rootId : -1, 2);
        }
        return historyList;
    }

    /**
     * Shared by filterBlocked, isInHistory and mergeHistory. It is refreshed in onCreate and by
     * every forced load.
     */
    private FilterableList<CommonBean> historyList = new FilterableList<CommonBean>();

    @Override
    protected void filterBlocked(FilterableList<CommonBean> adList,
                                 FilterableList<CommonBean> navList, FilterableList<CommonBean> itemList) {
        // Base filtering runs first, and history is only touched when items are left afterwards.
        super.filterBlocked(adList, navList, itemList);
        if (itemList != null && itemList.size() > 0) {
            ArrayList<CommonBean> hisList = loadHisData(true);
            if (hisList == null || hisList.size() == 0) return;
            final Set<Integer> hisIds = new HashSet<>();
            for (final CommonBean bean : hisList) {
                hisIds.add(bean.resourceId);
            }
            // 去掉已在历史记录中的条目
            for (int i = 0; i < itemList.size(); i++) {
                final CommonBean bean = itemList.get(i);
                if (hisIds.contains(bean.resourceId)) {
                    itemList.remove(i);
                    i--;
                }
            }
            // History is put in front only on the first fill, so later pages never repeat it.
            if (adapter.getData().isEmpty()) {
                itemList.addAll(0, hisList);
            }
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getHostActivity(), 2);
    }

    public boolean isInHistory(CommonBean bean) {
        // Uses the list already loaded, without rereading storage, and compares beans by
        // resourceId.
        ArrayList<CommonBean> hisList = loadHisData(false);
        if (CollectionUtil.isEmpty(hisList)) return false;
        for (CommonBean his : hisList) {
            if (his.resourceId == bean.resourceId) return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_home_rv_fragment;
    }

    @Override
    protected boolean isMergeEnabled() {
        return true;
    }

    @Override
    protected boolean isBlockEnabled() {
        return true;
    }

    @Override
    public void clearAndReload(Object bean) {
        if (bannerContainer != null) {
            setViewVisible(bannerContainer, false);
        }
        super.clearAndReload(null);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every grid gets a 15dp bottom padding.
        paddingBottom = DensityUtil.dip2px(15f);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(PARAM_SHOW_INDEX)) {
            showIndex = bundle.getBoolean(PARAM_SHOW_INDEX);
        }
        // History is read at creation so isInHistory works before the first response arrives.
        loadHisData(true);
    }

    @Override
    protected int parseResponse(JSONObject jsonObject, boolean isCache) {
        if (jsonObject == null) {
            return getState();
        }

        String host = JsonUtil.getString(jsonObject, "cdnhost", "");
        FilterableList<CommonBean> listData = null, adData = null,
                navData = null, cacheList = null;
        if (jsonObject.has("list")) {
            listData = new JsonArrayParser<CommonBean>().
                    parsePage(jsonObject, "list", CommonBeanParser.forBaseUrl(host),
                            null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object param) {
                            CacheKeyHelper.getInstance().applyCacheState(bean);
                            CacheKeyHelper.getInstance().applyState(bean);
                            return bean;
                        }
                    });
        }
        if (listData == null || listData.size() == 0) {
            // 没有更多数据
            if (adapter != null) {
                adapter.loadMoreEnd(true);
            }
            return 4;
        }
        // A page older than the one requested, or a missing adapter, leaves the state unchanged.
        if (listData.getPage() < this.loadCount || adapter == null) {
            return getState();
        }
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
            adData = JsonListParser.parseListFiltered(jsonObject, "ad",
                    CommonBeanParser.forBaseUrl(host), null);
        }

        // Like the ad beans, banner beans are parsed without the cache and state callback.
        if (jsonObject.has("banner")) {
            cacheList = JsonListParser.parseListFiltered(jsonObject, "banner", CommonBeanParser.
                    forBaseUrl(host), null);
        }
        return addItemsWithBanner(adData, navData, listData, cacheList);
    }

    private void openItem(CommonBean bean, int pos) {
        if (bean == null) return;
        final Fragment fragment;
        // The checks run in order: a category method wins over a positive categoryId, and anything
        // else opens the plain list.
        if (bean.method == AppConstants.METHOD_CATEGORY) {
            fragment = new CartoonCategoryFrgN();
        } else if (bean.categoryId > 0) {
            fragment = new VideoCollFrgN();
        } else {
            fragment = new CartoonlistFrgN();
        }

        // An item found in history is opened with the "cartoon_history" frame path. Other items
        // use the root's framePath, or "default" when there is no bean; rootId falls back to 0.
        if (isInHistory(bean)) {
            fragment.setArguments(bean.buildBundle("cartoon_history", commonBean != null ? commonBean.rootId : 0));
        } else {
            fragment.setArguments(bean.buildBundle(commonBean == null ? "default" : commonBean.framePath, commonBean != null ? commonBean.rootId : 0));
        }
        FragmentNavigator.showMainFragment(fragment, "");
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        final CommonBean bean = (CommonBean) adapter.getItem(position);
        openItem(bean, position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(ItemEvent.BeanItem event) {
        // Runs on the main thread, so the adapter list can be changed directly.
        mergeHistory();
    }

    private void mergeHistory() {
        // If history is empty, the method returns and the shown list is left as it is.
        ArrayList<CommonBean> hisList = loadHisData(true);
        if (hisList == null || hisList.size() == 0) return;
        final Set<Integer> hisIds = new HashSet<>();
        for (final CommonBean bean : hisList) {
            hisIds.add(bean.resourceId);
        }
        // 历史记录排在最前，其余条目去重后追加
        List<CommonBean> list = adapter.getData();
        // The adapter's own data list is rewritten in place and itemList is left unchanged.
        // Example: with history [C] and itemList [A, C], the shown list becomes [C, A].
        list.clear();
        list.addAll(hisList);
        for (int i = 0; i < itemList.size(); i++) {
            final CommonBean bean = itemList.get(i);
            if (!hisIds.contains(bean.resourceId)) {
                list.add(bean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here does not depend on visibility; resuming needs both flags.
        resumed = false;
        adHeader.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        resumeHeader();
    }

    private void resumeHeader() {
        // Both the resumed state and the visibility hint must be true, so a visible but paused
        // fragment does not start the banner.
        if (userVisible && resumed) {
            adHeader.resume();
        }
    }

    private boolean userVisible = false;
    private boolean resumed = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // adHeader is null until initHeader runs, and the visibility hint can arrive before that.
        // The flag is still stored so onResume can use it later.
        if (adHeader != null) {
            if (isVisibleToUser) {
                resumeHeader();
            } else {
                adHeader.pause();
            }
        }
    }

    public static CartoonHomeFrgN newInstance(CommonBean bean) {
        CartoonHomeFrgN frg = new CartoonHomeFrgN();
        // The bean is set straight on the field, not passed through the arguments bundle.
        frg.commonBean = bean;
        return frg;
    }
}
