/*
 * Base list screen that shows a paged list of CommonBean items under two list headers: an ad
 * banner and a grid of navigation channels. createContentView2 builds the list, both headers and
 * the subclass adapter. Server responses pass through parseResponse, which reads the "list", "nav"
 * and "ad" arrays and hands them to appendData. appendData fills the headers and adapter on the
 * first page and appends later pages. The lists it saves let loadData redisplay them without a new
 * request. Account, auth and bean-change events on the main thread clear everything and reload,
 * and for audio-list beans a player listener keeps each row's checked flag matched to the playing
 * item.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.event.ErrorEvent;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.data.parser2.ListParser;
import com.melnodex.child.story.media.EmptyStatusListener;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.home.CommHeaderAdapter;
import com.melnodex.child.story.ui.adapter.home.VideoHeaderAdapter;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.ContinuePlayPanel;
import com.melnodex.child.story.ui.util.DisplayUtil;
import com.melnodex.child.story.ui.view.HeaderAdView;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;

import lib.common.core.callback.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 带有分类(频道)和广告的页面
 */
public abstract class DuoHomeListViewFrg extends LoadableFrg
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "DuoListViewFrg";
    protected PullAndLoadListView listView;
    /**
     * Pixel paddings converted from dp in onCreate (1 for small, 20 for large, 7 for top and
     * bottom); setViewVisible applies them whenever a header is shown.
     */
    protected int paddingSmall;
    protected int paddingLarge;
    protected int paddingTop;
    protected int paddingBottom;
    /**
     * Created lazily by getDataFactory, so it stays null until the first response is parsed.
     */
    private ListCodec<CommonBean> listCodec;
    /**
     * When true and commonBean is set, getTitle returns the bean's title instead of an empty
     * string.
     */
    protected boolean titleAsKey = false;
    protected boolean autoLoad = true;

    /**
     * Added to the player controller in onCreate only for audio-list beans. On a bean change it
     * acts only while this fragment's own bean is the current one. It then walks every adapter row
     * and sets checked to whether that row's resource is playing, redrawing only rows whose flag
     * changed.
     */
    private PlayerContracts.StatusListener statusListener = new EmptyStatusListener() {
        @Override
        public void onBeanChanged(boolean playing, CommonBean mediaInfo) {
            BaseListAdapter<CommonBean> adapter = DuoHomeListViewFrg.this.adapter;
            if (adapter == null || adapter.ensureItems() == null) {
                return;
            }
            if (PlayListManager.isCurBean(commonBean.resourceId)) {
                for (int i = 0; i < DuoHomeListViewFrg.this.adapter
                        .getCount(); ++i) {
                    CommonBean item = DuoHomeListViewFrg.this.adapter.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    boolean order = PlayListManager.isPlayingId(item.resourceId);
                    // XOR is true only when the stored flag and the playing state differ, e.g.
                    // checked true but no longer playing, so rows that already match are not
                    // redrawn.
                    if (item.checked ^ order) {
                        item.checked = order;
                        DuoHomeListViewFrg.this.listView.updateItem(i);
                    }
                }
            }
        }
    };

    protected BaseListAdapter<CommonBean> adapter;
    protected HeaderAdView headerView;
    protected View headerContainer;
    private View navContainer;
    private CommHeaderAdapter headerAdapter;

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    private HeaderAdView.HeaderAdListener adListener = new HeaderAdView.HeaderAdListener() {
        @Override
        public void onAdSelected(CommonBean ad) {
            // For an ad with catName "1", the old in-list container is hidden and a fresh view is
            // placed in contentHeaderLayout. headerContainer is reassigned to it, so later
            // setViewVisible calls act on the new view.
            if ("1".equals(ad.catName)) {
                setViewVisible(headerContainer, false);
                View view = headerView.createView();
                headerContainer = headerView.getContainer();
                contentHeaderLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                contentHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                setViewVisible(headerContainer, true);
            }
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Saved lists of the last shown data: appendData replaces them on a first page and appends
     * later pages into dataList, and loadData reuses dataList when it is non-empty.
     */
    protected FilterableList<CommonBean> navList = new FilterableList<>();
    protected FilterableList<CommonBean> dataList = new FilterableList<>();
    protected FilterableList<CommonBean> adList = new FilterableList<>();

    protected RelativeLayout contentHeaderLayout = null;
    protected RelativeLayout bottomLayout = null;


    protected int maxItems = 100;
    /**
     * Column count of the navigation grid; createHeaderAdapter caps visible nav items at twice
     * this, 10 for the default of 5.
     */
    protected int columnCount = 5;

    private void initHeaderLayout(View rootView) {
        // The base isHeaderEnabled returns false, so the continue-play panel is only added when a
        // subclass turns headers on.
        if (!isHeaderEnabled()) {
            return;
        }
        contentHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        ContinuePlayPanel.show(getHostActivity(), getInflater(), contentHeaderLayout);
    }

    private boolean isSpecialType() {
        return commonBean != null && commonBean.method == AppConstants.METHOD_AUDIO_LIST;
    }

    @Override
    protected RequestParams buildRequest(boolean refresh) {
        // A refresh always asks from offset 0; otherwise loadCount is passed in that same slot,
        // with pageSize as the size either way.
        if (refresh) {
            return BabyApi.listByBean(commonBean, 0, pageSize);
        } else {
            return BabyApi.listByBean(commonBean, loadCount, pageSize);
        }
    }

    @Override
    protected void loadData() {
        // The adapter is emptied first so appendData sees it as empty and takes its first-page
        // path, re-showing the saved ads, nav and data with no request.
        if (adapter != null) {
            adapter.clear();
        }
        if (dataList != null && dataList.size() > 0) { //如果本地有保存过数据，则加载本地数据
            appendData(adList, navList, dataList);
            return;
        }
        super.loadData();
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View rootView = getInflater().inflate(getLayoutRes(), parent, false);
        contentHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        listView = (PullAndLoadListView) rootView.findViewById(R.id.content_lv);
        listView.setRefreshable(false);

        isPaused = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                DuoHomeListViewFrg.this.loadFirstPage();
            }
        });
        initHeaderViews();
        adapter = createAdapter();
        if (adapter != null) {
            listView.setAdapter(adapter);
            // The list's two header rows take its first positions; the pages index their data.
            listView.setOnItemClickListener((list, row, position, id) -> onItemClick(list, row, position - listView.getHeaderViewsCount(), id));
            adapter.setItemClickListener(this);
            // The bean's method value selects the item layout the adapter inflates.
            if (commonBean != null) {
                adapter.setLayoutResId(commonBean.method);
            }
        }
        initHeaderLayout(rootView);
        // Runs after initHeaderViews and createAdapter, so headerView and adapter already exist
        // for subclasses.
        onViewReady(rootView);
        return rootView;
    }

    /**
     * 必须在初始化头条以后在调用，确保headerView有效.
     */
    protected void onViewReady(View rootView) {
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return autoLoad;
    }

    protected abstract BaseListAdapter<CommonBean> createAdapter();

    protected int getLayoutRes() {
        return R.layout.common_listview_fragment;
    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    /**
     * 解析json数。方法中应根据{@link #getDataFactory()}确定如何解析
     */
    @Override
    protected int parseResponse(JSONObject jo, boolean append) {
        // A null response leaves the current state unchanged.
        if (jo == null)
            return getState();
        FilterableList<CommonBean> resList = null;
        if (jo.has("list"))
            resList = getDataFactory().parsePage(jo, "list", CommonBeanParser.getInstance(),
                    null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object extra) {
                            CacheKeyHelper.getInstance().applyCacheState(bean);
                            CacheKeyHelper.getInstance().applyCacheState(bean);
                            return bean;
                        }
                    });
        // A missing or empty "list" ends paging and returns 4, the same code appendData gives for
        // an empty first page.
        if (resList == null || resList.size() == 0) {
            if (adapter != null && listView != null) {
                listView.setHasMore(false);
            }
            return 4;
        }
        // A page number below loadCount is treated as stale and dropped, e.g. page 2 arriving
        // while loadCount is 3; a missing adapter is also dropped, since appendData needs it.
        if (resList.getPage() < loadCount || adapter == null) {
            return getState();
        }
        FilterableList<CommonBean> resAdList = null;
        FilterableList<CommonBean> resNavList = null;
        if (jo.has("nav"))
            resNavList = getDataFactory().parsePage(jo, "nav", CommonBeanParser.getInstance(),
                    null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean bean, Object extra) {
                            CacheKeyHelper.getInstance().applyCacheState(bean);
                            CacheKeyHelper.getInstance().applyCacheState(bean);
                            return bean;
                        }
                    });
        // Ads are parsed without a per-item callback, so unlike list and nav items they get no
        // cache state applied.
        if (jo.has("ad"))
            resAdList = getDataFactory().parsePage(jo, "ad", CommonBeanParser.getInstance(), null, null);
        return appendData(resAdList, resNavList, resList);
    }

    /**
     * Adds two list headers in order, the ad view then the nav grid, both hidden until appendData
     * has content for them; item clicks subtract this header count before reaching onItemClick.
     */
    protected void initHeaderViews() {
        headerView = new HeaderAdView(getHostActivity());
        headerView.setListener(adListener);
        listView.addHeaderView(headerView.createView());
        headerContainer = headerView.getContainer();
        setViewVisible(headerContainer, false);
        // Passing null builds the grid with no items; appendData fills it on the first page.
        navContainer = createNavHeader(null);
        listView.addHeaderView(navContainer);
        setViewVisible(navContainer, false);
    }

    /**
     * 把解析的数据显示到列表和头部，首页时保存各列表.
     */
    protected int appendData(FilterableList<CommonBean> adList,
                             FilterableList<CommonBean> navList, FilterableList<CommonBean> dataList) {
        onDataReady(adList, navList, dataList);
        // An empty adapter marks a first page, which is also how loadData forces cached data back
        // through this path.
        boolean first = adapter.isEmpty();
        if (!first) {
            // Later pages are added to the saved dataList and the adapter, and hasMore follows the
            // saved list's flag.
            this.dataList.append(dataList);
            adapter.appendAll(dataList);
            listView.setHasMore(this.dataList.isMore());
        } else {
            // An empty first page shows nothing and returns 4; every other path returns 2.
            if (dataList == null || dataList.isEmpty()) {
                return 4;
            }
            if (adList != null && !adList.isEmpty()) {
                headerView.showAd(commonBean, adList);
            }
            if (navList != null && !navList.isEmpty()) {
                // With no commonBean the nav adapter gets an empty title and id -1.
                headerAdapter.setDataSource(navList, this.commonBean == null ? "" : this.commonBean.title, this.commonBean == null ? -1 : this.commonBean.resourceId);
                setViewVisible(navContainer, true);
            }
            adapter.addAll(dataList);
            listView.setHasMore(dataList.isMore());

            // The first page's lists become the saved ones by reference, so later appends to
            // this.dataList also change the list passed in.
            this.navList = navList;
            this.dataList = dataList;
            this.adList = adList;
        }
        return 2;
    }

    protected View createNavHeader(FilterableList<CommonBean> navList) {
        // The grid uses columnCount columns; the adapter is attached only if createHeaderAdapter
        // returns one.
        RecyclerView rv = createRecyclerView();
        headerAdapter = createHeaderAdapter();
        if (headerAdapter != null) {
            rv.setAdapter(headerAdapter);
            if (commonBean != null) {
                headerAdapter.setDataSource(navList, this.commonBean.title, this.commonBean.resourceId);
            }
        }
        return rv;
    }

    protected CommHeaderAdapter createHeaderAdapter() {
        CommHeaderAdapter adapter = new VideoHeaderAdapter(commonBean);
        adapter.setMaxVisibleCount(columnCount * 2);
        return adapter;
    }

    @Override
    protected String getTitle() {
        if (titleAsKey && commonBean != null)
            return commonBean.title;
        return "";
    }

    @SuppressLint("InflateParams")
    protected RecyclerView createRecyclerView() {
        RecyclerView rv = new RecyclerView(getHostActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        configRecyclerView(rv);
        return rv;
    }

    protected void configRecyclerView(RecyclerView rv) {
    }


    /**
     * One ListParser is created on first use and reused for every "list", "nav" and "ad" parse.
     */
    protected ListCodec<CommonBean> getDataFactory() {
        if (listCodec == null) {
            listCodec = new ListParser<>();
        }
        return listCodec;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player listener is added only for audio-list beans, while EventBus registration
        // always happens and is undone in onDestroy.
        if (isSpecialType()) {
            MainPlayController.getInstanceCompat(getHostActivity()).addListener(statusListener);
        }

        EventBus.getDefault().register(this);
        paddingSmall = DisplayUtil.dip2px(getHostActivity(), 1.0F);
        paddingLarge = DisplayUtil.dip2px(getHostActivity(), 20.0F);
        paddingTop = paddingBottom = DisplayUtil.dip2px(getHostActivity(), 7.0F);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayController.getInstanceCompat(getHostActivity()).removeListener(statusListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * This and the four handlers below all call resetList on the main thread, so any of these
     * events clears the screen and loads it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanChangeEvent.NullBean event) {
        resetList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(ErrorEvent.AuthError msg) {
        resetList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserDestroy(AccountEvents.AccountRefreshEvent msg) {
        resetList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(AccountEvents.PaySuccessEvent msg) {
        resetList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginout(AccountEvents.UserLogoutEvent msg) {
        resetList();
    }

    protected void setViewVisible(View view, boolean visible) {
        applyViewVisibility(view, visible, paddingTop, paddingSmall, paddingBottom,
                paddingLarge);
    }

    /**
     * Visible views get VISIBLE and the four values passed to setPadding in the order received;
     * hidden views get GONE and zero padding; a null view is ignored.
     */
    protected void applyViewVisibility(View view, boolean visible, int top, int left,int bottom, int right) {
        if (view == null)
            return;
        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.setPadding(top, left, bottom, right);
        } else {
            view.setVisibility(View.GONE);
            view.setPadding(0, 0, 0, 0);
        }
    }

    protected void reloadData() {
        // Sets state 1 before loading; after resetList, dataList is empty, so loadData falls
        // through to the network request.
        showState(1);
        loadData();
    }

    // 监听用户信息变化，重新加载
    public void resetList() {
        // Clears the saved data and nav lists, the adapter and the nav items and hides both
        // headers, so the next response is handled as a first page.
        if (dataList != null) {
            dataList.clear();
        }
        if (navList != null) {
            navList.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }
        if (headerAdapter != null) {
            headerAdapter.setDataSource(null, null, -1);
        }
        if (navContainer != null) {
            setViewVisible(navContainer, false);
        }
        if (headerContainer != null) {
            setViewVisible(headerContainer, false);
        }
        isPaused = false;
        // loadCount goes back to 0, so the next request starts from the beginning and no response
        // is dropped by the stale-page check.
        loadCount = 0;
        reloadData();
    }

    /**
     * Hook called at the very start of appendData, before anything is shown or saved; the base
     * does nothing.
     */
    protected void onDataReady(FilterableList<CommonBean> adList,
                               FilterableList<CommonBean> navList, FilterableList<CommonBean> dataList) {
    }
}
