/*
 * Shows a video home feed built from JSON responses. parseResponse parses the list, ad, nav, edu,
 * navrec and rec arrays, passes ad, nav and list to the inherited addItems through applyFirstPage,
 * and keeps the rest for the header and for reloads. When AppConfig.VIDEO_RECENT_OPEN is set and
 * the category's resourceId is 29, initHeaderViews adds an education banner and a three-column row
 * that mixes recently played playlists with server recommendations. loadRecentItems builds that
 * row on a pool thread and posts the result to the main thread; recommendItems and recentPlaylists
 * are shared with the click handlers. Taps play the feed, start a download, share, or open a
 * playlist or list fragment.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.HomeStyle;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.event.BuyEvents;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.vhome.VideoHome2Adapter;
import com.melnodex.child.story.ui.adapter.vhome.VideoHomeAdapter;
import com.melnodex.child.story.ui.adapter.vhome.VideoRecentHomeAdapter;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.view.EarlyEducationView;
import com.melnodex.child.story.ui.view.GridSpacingDecoration;
import com.melnodex.child.story.ui.view.HeaderAdView;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.DensityUtil;

import lib.common.core.callback.Callback;
import lib.core.common.callback.ItemFilter;
import lib.common.core.utils.JsonUtil;
import com.melnodex.core.thread.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoHomeFrgN extends DuoHomeRecyclerViewFrg {

    /**
     * Created in onViewCreated and passed to FeedItemActions.startDownload, so download progress
     * can refresh one feed row.
     */
    private DownloadStateHandler itemHelper = null;

    /**
     * Header row of recent items. It stays null unless initRecentList ran, and
     * scheduleRecentRefresh checks for that before posting.
     */
    private RecyclerView recentRecycler = null;
    private VideoRecentHomeAdapter recentAdapter;
    /**
     * Maps a resourceId to the Playlist whose current bean is shown in the recent row.
     * loadRecentItems rebuilds it on every run, and the row's click handler reads it on the main
     * thread.
     */
    private HashMap<Integer, Playlist> recentPlaylists = new HashMap<>();
    private EarlyEducationView eduHeader;
    private View headerRoot;
    /**
     * Education list from the first page, kept so loadData can replay it through applyFirstPage
     * without a new response.
     */
    protected FilterableList<CommonBean> extraItems = new FilterableList<CommonBean>();
    /**
     * Recommendations from the rec array, filtered to supported methods. loadRecentItems appends
     * them after the recent items and marks them pending.
     */
    private FilterableList<CommonBean> recommendItems = new FilterableList<CommonBean>();
    private ListCodec<CommonBean> parser;

    /**
     * The banner container starts hidden and is shown with padding only after the banner reports a
     * selected ad. The click and close callbacks do nothing.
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
     * Binds the education list to the header and stores it in extraItems only while the adapter is
     * still empty, so later pages do not replace it. A null edu is stored as is. The returned
     * state is whatever addItems returns for the ad, nav and feed lists.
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
     * Copies the adapter's current rows into a new list and asks the player to play it from the
     * tapped position, with commonBean as the owning category.
     */
    private void loadMore(final int position) {
        FilterableList<CommonBean> items = new FilterableList<>();
        items.addAll(adapter.getData());
        PlayerLocator.getPlayer().playList(getHostActivity(), commonBean, items, position);
    }

    /**
     * Plays a recommended series directly when its saved Playlist is playable, and otherwise opens
     * its list fragment. For vipLevel 2 it falls back to the list in two cases: the current item
     * has no playable URL, or the current item has vipLevel 0 and any playlist item has vipLevel 2
     * with no URL. Before playing, the current bean is tagged with this screen's source path and
     * root id.
     */
    private void playOrOpen(final CommonBean bean) {
        Playlist cartoonMedia = AudioRepository.Ins.getPlaylist(bean.resourceId);
        if (cartoonMedia == null || cartoonMedia.size() < 1) {
            openCartoonList(bean);
            return;
        }

        if (bean.vipLevel == 2) {
            CommonBean playBean = cartoonMedia.getCurrent();
            if (playBean == null || (playBean != null && TextUtils.isEmpty(playBean.getPlayableUrl()))) {
                openCartoonList(bean);
                return;
            }
            if (playBean.vipLevel == 0) {
                Iterator<CommonBean> iterator = cartoonMedia.iterator();
                while (iterator.hasNext()) {
                    CommonBean tmpBean = iterator.next();
                    if (tmpBean.vipLevel == 2 && TextUtils.isEmpty(tmpBean.getPlayableUrl())) {
                        openCartoonList(bean);
                        return;
                    }
                }
            }
        }
        if (cartoonMedia.currentBean != null) {
            cartoonMedia.currentBean.framePath = "video_home_rec";
            cartoonMedia.currentBean.rootId = 29;
        }
        PlayerLocator.getPlayer().startPlayer(getHostActivity(), cartoonMedia);
    }

    /**
     * Hides and clears the recent row. The work is posted through the view because loadRecentItems
     * calls this from a pool thread and views must change on the UI thread.
     */
    private void scheduleRecentRefresh() {
        if (recentRecycler == null) {
            return;
        }
        recentRecycler.post(new Runnable() {
            @Override
            public void run() {
                refreshRecent();
            }
        });
    }

    /**
     * Builds a three-column grid with 13dp spacing and adds it as an adapter header. It stays
     * hidden until loadRecentItems has at least two items to show.
     */
    private void initRecentList() {
        recentRecycler = new RecyclerView(getHostActivity());
        recentRecycler
                .addItemDecoration(new GridSpacingDecoration(3, DensityUtil.dip2px(13), false, 1));
        recentRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recentAdapter = new VideoRecentHomeAdapter();
        recentRecycler.setAdapter(recentAdapter);
        recentAdapter
                .setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        CommonBean commonBean = recentAdapter.getItem(position);
                        if (commonBean == null) {
                            return;
                        }
                        // pending marks items taken from recommendItems; recent items have it set
                        // to false, so the two kinds are routed differently.
                        if (commonBean.pending) {
                            // Game recommendations are logged and opened through FeedItemActions;
                            // video-list recommendations go through playOrOpen; other methods do
                            // nothing.
                            if (commonBean.method == AppConstants.METHOD_GAME
                                    || commonBean.method == AppConstants.METHOD_GAME_LIST) {
                                ShareHelper.onEventWithLabel("recommend_game",
                                        "video");
								FeedItemActions.openItem(getHostActivity(), commonBean, "video_home_rec", 29);
                            } else if (commonBean.method == AppConstants.METHOD_VEDIO_LIST) {
                                playOrOpen(commonBean);
                            }
                        } else {
                            // Recent items are shown as their Playlist's current bean, so the
                            // playlist is found by that bean's resourceId.
                            Playlist cartoonMedia = recentPlaylists.get(commonBean.resourceId);
                            if (cartoonMedia == null || cartoonMedia.size() < 1) {
                                return;
                            }
                            if (cartoonMedia.currentBean != null) {
                                cartoonMedia.currentBean.framePath = "video_recent";
                                cartoonMedia.currentBean.rootId = 29;
                            }
                            PlayerLocator.getPlayer().openPlayer(getHostActivity(), cartoonMedia);
                        }
                    }
                });
        adapter.addHeaderView(recentRecycler);
        setViewVisible(recentRecycler, false);
    }

    /**
     * The alternate home style switches both the adapter and the layout manager, so createAdapter
     * and createLayoutManager must share this test.
     */
    private boolean isVideoHome2() {
        return commonBean != null && commonBean.viewStyle == HomeStyle.VIDEO_HOME_2.getValue();
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        if (isVideoHome2())
            return new VideoHome2Adapter();

        // The flag passed to VideoHomeAdapter is true only for the category whose resourceId is
        // 29.
        return new VideoHomeAdapter(commonBean != null && commonBean.resourceId == 29);
    }

    /**
     * setNewData(null) empties the row after it has been hidden.
     */
    private void refreshRecent() {
        setViewVisible(recentRecycler, false);
        recentAdapter.setNewData(null);
    }

    /**
     * Opens the series' list fragment with the same source path and root id that playOrOpen uses
     * when playing.
     */
    private void openCartoonList(CommonBean info) {
        CartoonlistFrgN listFrg = new CartoonlistFrgN();
        Bundle args = info.buildBundle("video_home_rec", 29);
        listFrg.setArguments(args);
        FragmentNavigator.showMainFragment(listFrg, "");
    }

    /**
     * Clears the rows first. If a feed list is already cached, it is replayed together with the
     * cached ad, nav and education lists instead of calling super.loadData. The recent row is
     * rebuilt in both cases.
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
     * Returns at once unless the recent row is enabled and the category's resourceId is 29.
     * initHeaderViews uses the same test, so recentAdapter exists whenever the main-thread step
     * runs.
     */
    public void loadRecentItems() {
        if (!AppConfig.VIDEO_RECENT_OPEN) {
            return;
        }
        if (commonBean == null || commonBean.resourceId != 29) {
            return;
        }
        // Reads the download helper's recent list and the playlists on a pool thread.
        // recentPlaylists is cleared and refilled here while clicks may read it on the main
        // thread.
        ThreadPool.submit(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
            @Override
            public void run() {
                ArrayList<CommonBean> downList = ContentManager.getInstance().getDownDataHelper().getRecentTop();
                // The row needs at least two entries in total. For example, one recent item and no
                // recommendations hides the row.
                if (downList == null || downList.size() == 0 || downList.size() + recommendItems.size() < 2) {
                    scheduleRecentRefresh();
                    return;
                }
                final FilterableList<CommonBean> items = new FilterableList<CommonBean>();

                recentPlaylists.clear();
                // Holds the resource ids of recommended video lists, so the same series is never
                // shown both as a recent item and as a recommendation.
                HashSet<Integer> mPlayItemHash = new HashSet<Integer>();
                for (CommonBean bean : recommendItems) {
                    if (bean.method == AppConstants.METHOD_VEDIO_LIST) {
                        mPlayItemHash.add(bean.resourceId);
                    }
                }
                // Recent items fill the slots the recommendations leave: one recommendation gives
                // needSize 2, none gives 3. The size check runs after the add, so with needSize 0
                // or below one recent item is still taken.
                int needSize = 3 - recommendItems.size();
                for (CommonBean bean : downList) {
                    Playlist playlist = AudioRepository.Ins.getPlaylist(bean.resourceId);
                    if (playlist == null || playlist.getCurrent() == null) {
                        continue;
                    }
                    // For these two resource ids, a playlist is skipped while ensureIndex()
                    // returns less than 5.
                    if (bean.resourceId == 29
                            || bean.resourceId == 10000048) {
                        if (playlist.ensureIndex() < 5) {
                            continue;
                        }
                    }

                    if (mPlayItemHash.contains(bean.resourceId)) {
                        continue;
                    }

                    CommonBean currentBean = playlist.getCurrent();
                    // Recent beans are marked non-pending so the click handler opens their stored
                    // playlist.
                    currentBean.pending = false;
                    recentPlaylists.put(currentBean.resourceId, playlist);
                    items.add(currentBean);
                    if (items.size() >= needSize) {
                        break;
                    }
                }
                // Checked again because the filters above may drop entries. For example, two
                // recent candidates that are both filtered out leave items empty, and the row is
                // hidden.
                if (items.size() == 0 || items.size() + recommendItems.size() < 2) {
                    scheduleRecentRefresh();
                    return;
                }
                // Recommendations are appended until there are three items in total. With two
                // recent items and two recommendations, only the first recommendation is added.
                for (CommonBean bean : recommendItems) {
                    bean.pending = true;
                    items.add(bean);
                    if (items.size() >= 3) {
                        break;
                    }
                }
                // View changes run on the main thread: 15dp side padding and 10dp top and bottom.
                ThreadPool.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        int paddingLeft = DensityUtil.dip2px(15);
                        int paddingTop = DensityUtil.dip2px(10);
                        setVisibleWithPadding(recentRecycler, true, paddingLeft, paddingTop,
                                paddingLeft, DensityUtil.dip2px(10));
                        recentAdapter.setNewData(items);
                    }
                });
            }
        });
    }

    /**
     * Returns the fixed state 4 when the page has no list items. It returns getState() without
     * adding anything when the page number is below loadCount or there is no adapter. Otherwise it
     * adds the page through applyFirstPage, merges navrec into navList and replaces
     * recommendItems.
     */
    @Override
    protected int parseResponse(JSONObject json, boolean isFirstPage) {
        if (json == null)
            return getState();

        // Every parser below resolves relative URLs against this cdnhost value; a missing key
        // gives an empty base.
        final String baseUrl = JsonUtil.getString(json, "cdnhost", "");
        FilterableList<CommonBean> list = null;
        if (json.has("list")) {
            // Each feed item gets its cache and download state from CacheKeyHelper and has
            // playMode set to 4. Nav items below get the same state but keep their own playMode.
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
        // The category picture URL is stored on commonBean even when the page turns out to be
        // empty.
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

        // navrec entries go into the inherited navList, which loadData passes to applyFirstPage on
        // a reload; they do not go into the nav list added above. Each entry's state is a 1-based
        // slot: with four entries, state 2 inserts at index 1, while state 0 or 7 appends.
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

        // 首页推荐
        if (json.has("rec")) {
            // Keeps only items whose method FeedItemActions supports. The previous recommendations
            // are replaced, and the recent row is rebuilt when any remain.
            FilterableList<CommonBean> mRecommedList = JsonListParser.parseListFiltered(json, "rec",
                    CommonBeanParser.forBaseUrl(baseUrl), new ItemFilter<CommonBean>() {
                        @Override
                        public boolean accept(CommonBean item) {
                            return FeedItemActions.isSupportedType(item.method);
                        }
                    });
            recommendItems.clear();
            recommendItems.addAll(mRecommedList);

            if (recommendItems != null && recommendItems.size() > 0) {
                loadRecentItems();
            }
        }

        return myState;
    }

    /**
     * The banner is added before the recent row. Both are added only for resourceId 29 with the
     * recent row enabled; otherwise eduHeader and recentRecycler stay null.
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
        initRecentList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_home_rv_fragment;
    }

    @Override
    protected boolean hasHeaderLayout() {
        return true;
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
     * Download updates give a data position. The header view count is added to reach the adapter
     * position, and payload 1 is passed so the adapter can rebind only part of the row.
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
        // paddingBottom is an inherited field, set to 13dp after super.onCreate has run.
        paddingBottom = DensityUtil.dip2px(13);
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

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns for the alternate style, to match VideoHome2Adapter.
        if (isVideoHome2())
            return new GridLayoutManager(getHostActivity(), 2);
        return super.createLayoutManager();
    }

    /**
     * Reads the row from this fragment's own adapter field, not the callback argument. Share and
     * download buttons act on that item, the sing button does nothing, and any other child plays
     * the whole feed from that row.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bean = (CommonBean) this.adapter.getItem(position);
        if (bean == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_share:
            case R.id.v_share:
                ShareHelper.shareContent(getHostActivity(), bean, commonBean, commonBean.framePath, 2);
                break;
            case R.id.download_btn:
            case R.id.iv_download:
                FeedItemActions.startDownload(bean, commonBean, getHostActivity(), itemHelper, view);
                break;
            case R.id.sing_erge_btn:
                break;
            default:
                loadMore(position);
                break;
        }
    }

    /**
     * A StudyListEvent clears the rows and reloads the feed through the inherited clearAndReload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(BuyEvents.StudyListEvent msg) {
        clearAndReload(msg);
    }

    /**
     * Every player state event rebuilds the recent row, so it follows what was played last.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayerStateEvent.PlayerStateHolder state) {
        loadRecentItems();
    }
}
