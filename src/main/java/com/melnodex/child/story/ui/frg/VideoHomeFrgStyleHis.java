/*
 * Shows the same JSON-driven video feed as VideoHomeFrgN, but always in a two-column
 * VideoHome2Adapter, with watch history passed to the adapter as leading rows instead of a
 * separate header list. parseResponse adds each page through applyFirstPage, merges navrec into
 * navList, then calls loadRecentItems; loadData and player state events call it too.
 * loadRecentItems gathers playlists on a pool thread into recentPlaylists and hands their current
 * beans to the adapter on the main thread. Taps on history rows open the stored playlist, and
 * other taps play the feed with the position shifted past the history.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.adapter.vhome.VideoHome2Adapter;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.view.EarlyEducationView;
import com.melnodex.child.story.ui.view.HeaderAdView;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.core.thread.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoHomeFrgStyleHis extends DuoHomeRecyclerViewFrg {
    /**
     * Created in onViewCreated and passed through for download progress updates on single rows.
     */
    private DownloadStateHandler itemHelper = null;
    private EarlyEducationView eduHeader;
    private View headerRoot;
    private ListCodec<CommonBean> parser;
    /**
     * Filled on a pool thread by loadRecentItems and read by onItemChildClick to open a history
     * row's playlist.
     */
    private HashMap<Integer, Playlist> recentPlaylists = new HashMap<>();

    /**
     * Education list from the first page, kept so loadData can replay it without a new response.
     */
    protected FilterableList<CommonBean> extraItems = new FilterableList<CommonBean>();

    /**
     * The banner container stays hidden until the banner reports a selected ad.
     */
    private void initHeader() {
        eduHeader = new EarlyEducationView(getHostActivity());
        eduHeader.setListener(new HeaderAdView.HeaderAdListener() {
            @Override
            public void onAdSelected(CommonBean selected) {
                setVisibleWithPadding(headerRoot, true, DensityUtil.dip2px(15), 10, DensityUtil.dip2px(5), DensityUtil.dip2px(10));
            }

            @Override
            public void onClick(View view) {
            }

            @Override
            public void onAdClosed() {

            }
        });
        adapter.addHeaderView(eduHeader.createHeaderView());
        headerRoot = eduHeader.getContainerView();
        setViewVisible(headerRoot, false);
    }

    /**
     * Binds the education list and stores it only while the adapter is empty, so later pages keep
     * the first one. Returns addItems' state for the ad, nav and feed lists.
     */
    private int applyFirstPage(FilterableList<CommonBean> ad, FilterableList<CommonBean> nav,
                               FilterableList<CommonBean> list, FilterableList<CommonBean> edu) {
        // 首页使用header里的教育列表。
        if (adapter.getData().isEmpty()) {
            if (eduHeader != null && edu != null && edu.size() > 0) {
                eduHeader.bindList(commonBean, edu);
            }
            extraItems = edu;
        }
        return addItems(ad, nav, list);
    }

    /**
     * Plays a copy of all current adapter rows from the given index.
     */
    private void loadMore(final int position) {
        FilterableList<CommonBean> items = new FilterableList<>();
        items.addAll(adapter.getData());
        PlayerLocator.getPlayer().playList(getHostActivity(), commonBean, items, position);
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new VideoHome2Adapter();
    }

    /**
     * createAdapter always returns a VideoHome2Adapter, so this cast matches the adapter it
     * builds.
     */
    private VideoHome2Adapter getVideoAdapter() {
        return (VideoHome2Adapter) adapter;
    }

    /**
     * Replays cached lists when a feed list exists, otherwise calls super.loadData. History is
     * reloaded either way.
     */
    @Override
    protected void loadData() {
        if (adapter != null) {
            clearAdapterData();
        }

        if (itemList != null && itemList.size() > 0) {
            applyFirstPage(adList, navList, itemList, extraItems);
        } else {
            super.loadData();
        }
        loadRecentItems();

    }

    /**
     * Same gate as initHeaderViews: the recent feature must be on and resourceId must be 29. No
     * recommendations are mixed in, and with no usable recent items it returns without calling
     * setHistory, so history already shown stays.
     */
    public void loadRecentItems() {
        if (!AppConfig.VIDEO_RECENT_OPEN) {
            return;
        }
        if (commonBean == null || commonBean.resourceId != 29) {
            return;
        }
        ThreadPool.submit(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
            @Override
            public void run() {
                ArrayList<CommonBean> downList = ContentManager.getInstance().getDownDataHelper().getRecentTop();
                if (downList == null || downList.size() == 0) {
                    return;
                }
                final FilterableList<CommonBean> items = new FilterableList<CommonBean>();
                recentPlaylists.clear();
                // AppConfig.VIDEO_HOME_HIS_COUNT caps the history rows. The check runs after the
                // add, so a cap of 0 or 1 still takes one item.
                int needSize = AppConfig.VIDEO_HOME_HIS_COUNT;
                for (CommonBean bean : downList) {
                    Playlist playlist = AudioRepository.Ins.getPlaylist(bean.resourceId);
                    if (playlist == null || playlist.getCurrent() == null) {
                        continue;
                    }
                    // Playlists for these two resource ids are skipped while ensureIndex() returns
                    // less than 5.
                    if (bean.resourceId == 29
                            || bean.resourceId == 10000048) {
                        if (playlist.ensureIndex() < 5) {
                            continue;
                        }
                    }

                    CommonBean currentBean = playlist.getCurrent();
                    currentBean.pending = false;
                    recentPlaylists.put(currentBean.resourceId, playlist);
                    items.add(currentBean);
                    if (items.size() >= needSize) {
                        break;
                    }
                }
                if (items.size() == 0) {
                    return;
                }
                // The adapter is updated on the main thread with the current beans collected
                // above.
                ThreadPool.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        getVideoAdapter().setHistory(items);
                    }
                });
            }
        });
    }

    /**
     * Returns state 4 for an empty list. It returns getState() for a page number below loadCount
     * or a missing adapter. Otherwise it adds the page and merges navrec.
     */
    @Override
    protected int parseResponse(JSONObject json, boolean isFirstPage) {
        if (json == null)
            return getState();

        final String baseUrl = JsonUtil.getString(json, "cdnhost", "");
        FilterableList<CommonBean> list = null;
        if (json.has("list")) {
            list = getBeanParser().parsePage(json, "list",
                    CommonBeanParser.forBaseUrl(baseUrl), null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean btemp, Object arg) {
                            CacheKeyHelper.getInstance().applyState(btemp);

                            CacheKeyHelper.getInstance().applyCacheState(btemp);

                            btemp.playMode = 4;
                            return btemp;
                        }
                    });
        }
        if (json.has("cpic") && commonBean != null) {
            commonBean.categoryPicUrl = VideoUtils
                    .joinUrl(baseUrl, JsonUtil.getString(json, "cpic", ""));
        }
        if (list == null || list.size() == 0) {
            return 4;
        }
        if (list == null || list.getPage() < loadCount || adapter == null) {
            return getState();
        }

        // 广告列表
        FilterableList<CommonBean> adList = json.has("ad")
                ? JsonListParser.parseListFiltered(json, "ad", CommonBeanParser.forBaseUrl(baseUrl), null)
                : null;
        FilterableList<CommonBean> nav = null;
        if (json.has("nav")) {
            nav = getBeanParser().parsePage(json, "nav",
                    CommonBeanParser.forBaseUrl(baseUrl), null, new Callback<CommonBean>() {
                        @Override
                        public CommonBean call(CommonBean btemp, Object arg) {
                            CacheKeyHelper.getInstance().applyState(btemp);

                            CacheKeyHelper.getInstance().applyCacheState(btemp);
                            return btemp;
                        }
                    });
        }
        // 教育列表
        FilterableList<CommonBean> eduList = json.has("edu")
                ? JsonListParser.parseListFiltered(json, "edu", CommonBeanParser.forBaseUrl(baseUrl), null)
                : null;

        // 第一页数据。
        int myState = applyFirstPage(adList, nav, list, eduList);

        if (json == null) {
            return getState();
        }
        // Each navrec entry's state is a 1-based slot in navList: with three entries, state 1
        // inserts at the front, while state 0 or 5 appends.
        if (json.has("navrec")) {
            FilterableList<CommonBean> recommedList = JsonListParser.parseListFiltered(json, "navrec",
                    CommonBeanParser.forBaseUrl(baseUrl), null);
            if (recommedList != null && recommedList.size() > 0) {
                if (navList == null) {
                    navList = new FilterableList<CommonBean>();
                }
                for (CommonBean bean : recommedList) {
                    final int pos = bean.state;
                    if (pos != 0 && pos <= navList.size()) {
                        navList.add(pos - 1, bean);
                    } else {
                        navList.add(bean);
                    }
                }
            }
        }

        // Runs after every page that gets this far, so the history is refreshed along with the
        // feed.
        loadRecentItems();
        return myState;
    }

    /**
     * Only the education banner is added here, because history rows live inside the adapter.
     */
    @Override
    protected void initHeaderViews() {
        super.initHeaderViews();
        if (!AppConfig.VIDEO_RECENT_OPEN) {
            return;
        }
        if (commonBean == null || commonBean.resourceId != 29) {
            return;
        }
        initHeader();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_home_rv_fragment;
    }

    @Override
    protected boolean isBlockEnabled() {
        return true;
    }

    @Override
    protected boolean isSingleBlockMode() {
        return true;
    }


    /**
     * Adds the header count to the data position and passes payload 1 so a download update rebinds
     * only part of that row.
     */
    @Override
    protected void onViewCreated(View view) {
        itemHelper = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
            @Override
            public CommonBean getItem(int position) {
                return (CommonBean) adapter.getItem(position);
            }

            @Override
            public void update(int position) {
                adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount(),
                        1);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paddingBottom = DensityUtil.dip2px(13);
    }

    /**
     * Positions covered by history open the playlist saved for that bean's resourceId. Other
     * positions subtract the history count before playing the feed: with two history rows, a tap
     * at position 5 plays from index 3.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bean = (CommonBean) this.adapter.getItem(position);
        if (bean == null) {
            return;
        }
        switch (view.getId()) {
            default:
                if (getVideoAdapter().isHistoryPosition(position)) {
                    Playlist playlist = recentPlaylists.get(bean.resourceId);
                    if (playlist == null || playlist.size() < 1) {
                        return;
                    }
                    if (playlist.currentBean != null) {
                        playlist.currentBean.framePath = "video_recent";
                        playlist.currentBean.rootId = 29;
                    }
                    PlayerLocator.getPlayer().openPlayer(getHostActivity(), playlist);
                } else {
                    loadMore(position - getVideoAdapter().getHistoryCount());
                }
                break;
        }
    }

    /**
     * Every player state event refreshes the history rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayerStateEvent.PlayerStateHolder state) {
        loadRecentItems();
    }

    /**
     * Two columns always, matching the VideoHome2Adapter from createAdapter.
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getHostActivity(), 2);
    }

    /**
     * Created on first use and then reused for both the list and nav arrays.
     */
    @Override
    protected ListCodec<CommonBean> getBeanParser() {
        if (parser == null) {
            parser = new JsonArrayParser();
        }
        return parser;
    }
}
