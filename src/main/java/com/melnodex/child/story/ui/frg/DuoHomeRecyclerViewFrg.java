/*
 * Shows a paged list of CommonBean items in a RecyclerView, with three header views above it: a
 * top ad banner, a grid of navigation items and a banner of recommended items. parseResponse reads
 * the "list", "nav", "ad" and "rec" arrays of a JSON page and passes them to bindData. bindData
 * filters banned ids, fills the headers on the first page, appends items to the adapter and tells
 * the adapter whether more pages remain. The adapter's load-more callback requests further pages.
 * clearAndReload empties every list and header and starts again; EventBus events trigger it.
 * createContentView2 creates the adapter and headers that bindData and the header methods use
 * directly.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.data.parser2.ListParser;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.event.CounterEvent;
import com.melnodex.child.story.event.ErrorEvent;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.VideoHeaderAdapter;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.ContinuePlayPanel;
import com.melnodex.child.story.ui.util.DisplayUtil;
import com.melnodex.child.story.ui.view.HeaderAdView;
import com.melnodex.child.story.ui.view.SimpleBannerView;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;

import com.melnodex.base.utils.CollectionUtil;
import lib.common.core.callback.Callback;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class DuoHomeRecyclerViewFrg extends LoadableFrg implements BaseQuickAdapter.OnItemChildClickListener {
    private static final String TAG = "DuoListViewFrg";
    protected CommHeaderAdapter headerAdapter;
    private SimpleBannerView adHeaderView;
    private View adHeaderContainer;
    protected HeaderAdView headerView;
    protected View headerExtraView;
    private ListCodec<CommonBean> beanParser;
    protected RecyclerView recyclerView;
    protected BaseQuickAdapter adapter;
    /**
     * Keeps list checkmarks in line with the player. It is added in onCreate only when
     * isSpecialBean() holds, and removed in onDestroy.
     */
    private PlayerContracts.StatusListener statusListener = new EmptyStatusListener() {
        @Override
        public void onBeanChanged(boolean start, CommonBean bean) {
            if (adapter != null) {
                if (adapter.getData() == null) {
                    return;
                }
                // The check uses the fragment's own commonBean, not the bean passed in, so updates
                // happen only while this fragment's list is the current one in PlayListManager.
                if (!PlayListManager.isCurBean(commonBean.resourceId))
                    return;
                // getItem returns null for positions past the data list, and the loop skips those.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    CommonBean item = (CommonBean) adapter.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    boolean playing = PlayListManager.isPlayingId(item.resourceId);
                    // The XOR is true only when the flag and the playing state differ, so
                    // unchanged rows are not rebound. For example, checked=true with playing=false
                    // sets the flag to false and refreshes only that row.
                    if (item.checked ^ playing) {
                        item.checked = playing;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };
    /**
     * Padding that setViewVisible applies to shown headers: 1dp top, 20dp bottom and 7dp left and
     * right, all set in onCreate.
     */
    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingLeft, paddingRight;
    protected boolean showTitle = false;
    private boolean adapterBound = false;
    /**
     * Lists cached from the last first page bound by bindData; loadData rebinds from them instead
     * of fetching while itemList is non-empty. fullList keeps fetched items before ban filtering.
     */
    protected FilterableList<CommonBean> navList = new FilterableList<>();
    protected FilterableList<CommonBean> itemList = new FilterableList<>();
    protected FilterableList<CommonBean> fullList = new FilterableList<>();
    protected FilterableList<CommonBean> adList = new FilterableList<>();
    protected FilterableList<CommonBean> recList = new FilterableList<>();
    protected View headerRecyclerView;
    protected boolean pullEnabled = true;
    protected RelativeLayout contentHeaderLayout = null;
    protected RelativeLayout bottomLayout = null;
    protected int maxItems = 100;
    /**
     * Column count of the navigation grid; createHeaderAdapter caps visible nav items at twice
     * this, 10 by default.
     */
    protected int spanCount = 5;
    private HeaderAdView.HeaderAdListener headerCallback = new HeaderAdView.HeaderAdListener() {

        @Override
        public void onClick(View child) {
        }

        @Override
        public void onAdSelected(CommonBean commonBean) {
            // For catName "1", the banner's current container is hidden and a fresh view from
            // headerView is placed in contentHeaderLayout above the list. headerExtraView is then
            // repointed to that new container. Any other selection just shows the existing
            // container inside the list header.
            if ("1".equals(commonBean.catName)) {
                setViewVisible(headerExtraView, false);
                View view = headerView.createView();
                headerExtraView = headerView.getContainer();
                contentHeaderLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                setViewVisible(headerExtraView, true);
            }
            // Subclasses react to the selection through onItemSelected, which does nothing here.
            onItemSelected(commonBean);
        }

        @Override
        public void onAdClosed() {

        }
    };

    /**
     * The default is a vertical linear list; createContentView2 installs it before the adapter is
     * bound.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected int parseResponse(JSONObject response, boolean resetList) {
        // A null response leaves things as they are by returning the current state.
        if (response == null) {
            return getState();
        }
        FilterableList<CommonBean> ads = null, navs = null, items = null, recs = null;

        if (response.has("list")) {
            items = getBeanParser().parsePage(response, "list", CommonBeanParser.getInstance(), null, new Callback<CommonBean>() {
                @Override
                public CommonBean call(CommonBean item, Object extra) {
                    // Each parsed list item passes through CacheKeyHelper.applyState before it
                    // enters the list.
                    CacheKeyHelper.getInstance().applyState(item);
                    CacheKeyHelper.getInstance().applyState(item);
                    return item;
                }
            });
        }

        if (items != null && items.size() != 0) {
            // A page whose number is below loadCount is ignored, and the current state is kept.
            if (items.getPage() < loadCount)
                return getState();
            // If createAdapter returned null there is nowhere to show the data, so the parsed page
            // is dropped.
            if (adapter == null)
                return getState();
            // nav, ad and rec are read only when the list has items. Nav items get the same
            // applyState pass as list items; ads and recs do not.
            if (response.has("nav")) {
                navs = getBeanParser().parsePage(response, "nav", CommonBeanParser.getInstance(), null, new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean item, Object extra) {
                        CacheKeyHelper.getInstance().applyState(item);
                        CacheKeyHelper.getInstance().applyState(item);
                        return item;
                    }
                });
            }
            if (response.has("ad")) {
                ads = getBeanParser().parsePage(response, "ad", CommonBeanParser.getInstance(), null, null);
            }
            if (response.has("rec")) {
                recs = getBeanParser().parsePage(response, "rec", CommonBeanParser.getInstance(), null, null);
            }
            return bindData(ads, navs, items, recs);
        } else {
            // A missing or empty list gives 4, the same value bindData returns when a first page
            // has no items.
            return 4;
        }
    }

    protected void reloadData() {
        // showState(1) puts up the loading state before loadData runs.
        showState(1);
        loadData();
    }

    @Override
    protected void loadData() {
        // The adapter is emptied first, so bindData below takes its first-page branch and refills
        // the headers from the cached lists. The superclass fetches only when nothing is cached.
        if (adapter != null) {
            clearAdapterData();
        }
        if (itemList != null && itemList.size() > 0) {
            bindData(adList, navList, itemList, recList);
        } else {
            super.loadData();
        }
    }

    /**
     * Empties all shown and cached data, then reloads from the start; obj is not read, so any
     * event handler can pass its event. adList and recList are not cleared, but loadData reads
     * them only while itemList is non-empty, and this method empties itemList.
     */
    public void clearAndReload(Object obj) {
        if (itemList != null) {
            itemList.clear();
        }

        if (fullList != null) {
            fullList.clear();
        }

        if (navList != null) {
            navList.clear();
        }
        if (adapter != null) {
            clearAdapterData();
        }
        if (headerAdapter != null) {
            headerAdapter.setDataSource(null, null, -1);
        }
        if (headerRecyclerView != null) {
            setViewVisible(headerRecyclerView, false);
        }

        if (headerExtraView != null) {
            setViewVisible(headerExtraView, false);
        }

        if (adHeaderContainer != null) {
            setViewVisible(adHeaderContainer, false);
        }

        isPaused = false;
        // With loadCount at 0, buildRequest and the page check in parseResponse start over.
        loadCount = 0;
        reloadData();
    }

    @Override
    protected RequestParams buildRequest(boolean reset){
        // A reset request passes 0; otherwise loadCount is passed in that position, with pageSize
        // after it.
        if (reset) {
            return BabyApi.listByBean(commonBean, 0, pageSize);
        }else {
            return BabyApi.listByBean(commonBean, loadCount, pageSize);
        }
    }

    protected abstract BaseQuickAdapter createAdapter();

    protected ListCodec<CommonBean> getBeanParser() {
        // Created on first use and then reused for every parse.
        if (beanParser == null) {
            beanParser = new ListParser<>();
        }

        return beanParser;
    }

    @Override
    protected View createContentView2(ViewGroup inflater) {
        View rootView = getInflater().inflate(getLayoutId(), inflater, false);
        contentHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.content_rv);
        // The layout manager is set and the adapter gets its header views before it is bound to
        // the RecyclerView.
        recyclerView.setLayoutManager(createLayoutManager());
        isPaused = false;
        adapter = createAdapter();
        initHeaderViews();
        if (adapter != null) {
            adapter.bindToRecyclerView(recyclerView);
            adapterBound = true;
            adapter.setOnItemChildClickListener(this);
            adapter.setEnableLoadMore(true);
            // Reaching the end of the list calls loadFirstPage. bindData later calls
            // loadMoreComplete or loadMoreEnd to close that load-more cycle.
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadFirstPage();
                }
            }, recyclerView);
        }
        // Runs after the adapter is set up and before the onViewCreated hook.
        initHeaderLayout(rootView);
        onViewCreated(rootView);
        return rootView;
    }

    protected void configRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return pullEnabled;
    }

    /**
     * Adds three headers, whose order here is their order on screen: top ad banner, navigation
     * grid, recommendation banner. Each starts GONE with zero padding; bindData and the banner
     * listeners show them when data arrives.
     */
    protected void initHeaderViews() {
        headerView = new HeaderAdView(getHostActivity());
        headerView.setListener(headerCallback);
        adapter.addHeaderView(headerView.createView());
        headerExtraView = headerView.getContainer();
        setViewVisible(headerExtraView, false);

        // Built with no nav data; bindData supplies it later through headerAdapter.setDataSource.
        headerRecyclerView = createHeaderRecycler(null);
        adapter.addHeaderView(headerRecyclerView);
        setViewVisible(headerRecyclerView, false);

        //init ad header
        initAdHeader();
    }

    private void initAdHeader() {
        adHeaderView = new SimpleBannerView(getHostActivity());
        adHeaderView.setListener(new HeaderAdView.HeaderAdListener() {
            @Override
            public void onClick(View child) {
            }

            @Override
            public void onAdSelected(CommonBean commonBean) {
                // Shown with only a 15dp bottom padding rather than the padding setViewVisible
                // uses.
                setVisibleWithPadding(adHeaderContainer, true, 0, 0, 0, DensityUtil.dip2px(15));
            }

            @Override
            public void onAdClosed() {
            }
        });
        adapter.addHeaderView(adHeaderView.createView());
        adHeaderContainer = adHeaderView.getContainer();
        setViewVisible(adHeaderContainer, false);
    }

    private void initHeaderLayout(View rootView) {
        // Only when hasHeaderLayout() is true does the header_layout area above the list host the
        // continue-play panel.
        if (!this.hasHeaderLayout()) {
            return;
        }
        this.contentHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        ContinuePlayPanel.show(getHostActivity(), getInflater(), this.contentHeaderLayout);
    }

    protected boolean hasHeaderLayout() {
        return false;
    }

    protected void onViewCreated(View rootView) {

    }

    protected void onItemSelected(CommonBean bean) {

    }

    protected int getLayoutId() {
        return R.layout.common_rv_fragment;
    }

    protected void clearAdapterData() {
        // setNewData(null) empties the adapter's list; it is skipped when there is no data list.
        if (adapter.getData() != null) {
            adapter.setNewData(null);
        }
    }

    protected int addItems(FilterableList<CommonBean> ads, FilterableList<CommonBean> navs, FilterableList<CommonBean> items) {
        // Same as bindData with no recommendation list.
        return bindData(ads, navs, items, null);
    }

    @Override
    protected String getTitle() {
        // The title is empty unless showTitle is set and a commonBean exists.
        if (showTitle && commonBean != null) {
            return commonBean.title;
        } else {
            return "";
        }
    }

    private boolean needsFilter() {
        // Either feature makes filterBlocked keep unfiltered items in fullList, and makes bindData
        // cache that full list.
        return isBlockEnabled() || isMergeEnabled();
    }

    private boolean isSpecialBean() {
        return commonBean != null && commonBean.method == AppConstants.METHOD_AUDIO_LIST;
    }

    protected void setViewVisible(View view, boolean visible) {
        // Hidden views also lose their padding, so a GONE header leaves no gap.
        setVisibleWithPadding(view, visible, this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
    }

    protected void setVisibleWithPadding(View view, boolean visible, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }

        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.setPadding(left, top, right, bottom);
        } else {
            view.setVisibility(View.GONE);
            view.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Returns 2 after binding, or 4 when a first page has no items. An empty adapter data list
     * marks the first page. Then each header is filled only from a non-empty list, the items are
     * added, and all four lists are stored for loadData to rebind from. Later pages are appended
     * to both itemList and the adapter.
     */
    protected int bindData(FilterableList<CommonBean> ads, FilterableList<CommonBean> navs, FilterableList<CommonBean> items, FilterableList<CommonBean> recs) {
        filterBlocked(ads, navs, items);

        if (adapter.getData().isEmpty()) {
            if (items == null || items.isEmpty()) {
                return 4;
            }

            if (ads != null && !ads.isEmpty()) {
                headerView.showAd(commonBean, ads);
            }

            if (navs != null && !navs.isEmpty()) {
                headerAdapter.setDataSource(navs, commonBean == null ? "" : commonBean.title,
                        commonBean == null ? -1 : commonBean.resourceId);
                setViewVisible(headerRecyclerView, true);
            }

            if (recs != null && !recs.isEmpty()) {
                adHeaderView.bindBanner(commonBean, recs);
            }

            adapter.addData(items);

            // navs or recs may be null here, so the cached lists can become null; clearAndReload
            // checks for that.
            navList = navs;
            itemList = items;
            adList = ads;
            recList = recs;
        } else {
            itemList.append(items);
            adapter.addData(items);
        }

        if (needsFilter()) {
            // With filtering on, itemList is overwritten with fullList, so the cache keeps banned
            // items too. A rebind through loadData then runs filterBlocked against the ban set
            // current at that moment.
            itemList.clear();
            itemList.addAll(fullList);
        }

        // isMore decides whether another page can load. At the end, the argument to loadMoreEnd
        // hides the end footer unless isLoadMoreEndShown() is true.
        if (items.isMore()) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd(!isLoadMoreEndShown());
        }

        if (!items.isMore()) {
            // onDataLoaded runs once the last page has been bound.
            onDataLoaded();
        }
        return 2;
    }

    /**
     * Removes items and navs whose resourceId is in the ban set, in place. Items are added to
     * fullList before removal; fullList is cleared only on the first page, so it collects every
     * page. Items are filtered only when blocking is enabled, navs likewise; ads are not filtered.
     */
    protected void filterBlocked(FilterableList<CommonBean> ads, FilterableList<CommonBean> navs, FilterableList<CommonBean> items) {
        //过滤需要过滤的类型，并缓存全数据
        if (!CollectionUtil.isEmpty(items) && needsFilter()) {
            if (adapter.getData().isEmpty()) {
                fullList.clear();
            }
            fullList.addAll(items);
            if (isBlockEnabled()) {
                HashSet<Integer> banList = ContentManager.getInstance().getBanDataHelper().getBannedIds();
                if (!banList.isEmpty()) {
                    // Stepping i back after a removal keeps the index on the element that shifted
                    // into slot i. With [A, B, C] and B banned, B is removed at i=1, i drops to 0,
                    // and the loop next checks C at index 1.
                    for (int i = 0; i < items.size(); i++) {
                        CommonBean bean = items.get(i);
                        if (banList.contains(bean.resourceId)) {
                            items.remove(i);
                            i--;
                        }
                    }
                }
            }
        }

        if (!CollectionUtil.isEmpty(navs)) {//过滤顶部列表
            if (isBlockEnabled()) {
                HashSet<Integer> banList = ContentManager.getInstance().getBanDataHelper().getBannedIds();
                if (!banList.isEmpty()) {
                    for (int i = 0; i < navs.size(); i++) {
                        CommonBean bean = navs.get(i);
                        if (banList.contains(bean.resourceId)) {
                            navs.remove(i);
                            i--;
                        }
                    }
                }
            }
        }
    }

    protected void onDataLoaded() {

    }

    protected boolean isLoadMoreEndShown() {
        return false;
    }

    /**
     * 是否支持屏蔽功能
     */
    protected boolean isBlockEnabled() {
        return false;
    }

    /**
     * 是否支持合并功能
     */
    protected boolean isMergeEnabled() {
        return false;
    }

    protected boolean isCacheEnabled() {
        return false;
    }

    protected boolean isSingleBlockMode() {
        return false;
    }

    protected View createHeaderRecycler(FilterableList<CommonBean> navs) {
        // Builds the navigation grid; if createHeaderAdapter returns null, the grid gets no
        // adapter.
        RecyclerView rv = createRecyclerView();
        headerAdapter = createHeaderAdapter();
        if (headerAdapter != null) {
            rv.setAdapter(headerAdapter);
            if (commonBean != null) {
                headerAdapter.setDataSource(navs, commonBean.title, commonBean.resourceId);
            }
        }
        return rv;
    }

    protected CommHeaderAdapter createHeaderAdapter() {
        CommHeaderAdapter adapter = new VideoHeaderAdapter(commonBean);
        // Shows at most two rows of spanCount columns, for example 10 items with the default 5.
        adapter.setMaxVisibleCount(spanCount * 2);
        return adapter;
    }

    @SuppressLint("InflateParams")
    protected RecyclerView createRecyclerView() {
        // A vertical grid with spanCount columns; configRecyclerView lets subclasses adjust it
        // before use.
        RecyclerView rv = new RecyclerView(this.getHostActivity());
        GridLayoutManager layout = new GridLayoutManager(getContext(), spanCount,
                GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layout);
        configRecyclerView(rv);
        return rv;
    }

    /**
     * Delivered on the main thread, so handlers can change views. The three ban handlers reload
     * only when blocking is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanAdd(CounterEvent.DecrementEvent event) {
        if (!isBlockEnabled()) {
            return;
        }
        clearAndReload(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanAddSingle(CounterEvent.IncrementEvent event) {
        // This one also needs isSingleBlockMode() to be true.
        if (!isBlockEnabled() || !isSingleBlockMode()) {
            return;
        }
        clearAndReload(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanDel(CounterEvent.ResetEvent event) {
        if (!isBlockEnabled()) {
            return;
        }
        clearAndReload(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with EventBus here and unregisters in onDestroy. onDestroy removes the player
        // listener whether or not it was added.
        if (isSpecialBean()) {
            MainPlayController.getInstanceCompat(getHostActivity()).addListener(statusListener);
        }
        EventBus.getDefault().register(this);
        paddingTop = DisplayUtil.dip2px(getHostActivity(), 1);
        paddingBottom = DisplayUtil.dip2px(getHostActivity(), 20);
        paddingLeft = paddingRight = DisplayUtil.dip2px(getHostActivity(), 7);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayController.getInstanceCompat(getHostActivity()).removeListener(statusListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * These handlers reload whenever their event arrives, with no feature check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanChangeEvent.NullBean event) {
        clearAndReload(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(ErrorEvent.AuthError event) {
        clearAndReload(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserDestroy(AccountEvents.AccountRefreshEvent event) {
        clearAndReload(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(AccountEvents.PaySuccessEvent event) {
        clearAndReload(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginout(AccountEvents.UserLogoutEvent event) {
        clearAndReload(event);
    }
}
