/*
 * Shows a paged list of story items under a header row of two or three recently played
 * collections. loadData runs the parent load and then loadRecent, which reads play history on a
 * worker thread and posts the header data to the main thread; player state events run loadRecent
 * again. parseResponse builds beans from the "list", "ad" and "nav" arrays for addItems and
 * splices "navrec" entries into navList. recentMap ties each header item's resourceId to its
 * Playlist so a header tap can resume playback, while child clicks on rows download, share or play
 * the whole list.
 */
package com.melnodex.child.story.ui.frg.rv;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.data.parser2.ListCodec;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.vhome.VideoHomeAdapter;
import com.melnodex.child.story.ui.adapter.vhome.VideoRecentHomeAdapter;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.DuoHomeRecyclerViewFrg;
import com.melnodex.child.story.ui.view.GridSpacingDecoration;
import com.melnodex.child.story.util.DensityUtil;

import com.melnodex.core.thread.ThreadPool;
import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoHomeStoryFrgN extends DuoHomeRecyclerViewFrg {
    /**
     * Cleared and refilled by loadRecent on a worker thread and read by the header click listener,
     * so it only maps the items of the latest rebuild.
     */
    private HashMap<Integer, Playlist> recentMap = new HashMap<>();
    /**
     * Built in onViewCreated so FeedItemActions.startDownload can look up a row's bean and refresh
     * it. The refresh adds the header count and passes payload 1.
     */
    private DownloadStateHandler adapterHelper = null;

    /**
     * Copies all current adapter data into a new list, so the player gets every row and starts at
     * the tapped index.
     */
    private void playFromList(int idx) {
        FilterableList<CommonBean> list = new FilterableList<>();
        list.addAll(adapter.getData());
        PlayerLocator.getPlayer().playList(getHostActivity(), commonBean, list, idx);
    }

    private VideoRecentHomeAdapter ap;
    private RecyclerView mHeadRv = null;

    /**
     * Called from the worker thread in loadRecent; posting to the view moves the clear onto the
     * main thread. Does nothing when the header was never built.
     */
    private void hideRecentSection() {
        if (mHeadRv == null) {
            return;
        }
        mHeadRv.post(this::clearRecent);
    }

    /**
     * Builds a three-column grid as the adapter's header and keeps it hidden until loadRecent
     * finds enough items, so the adapter must already exist. A tap resolves the bean's Playlist
     * through recentMap, ignores missing or empty ones, and tags the current bean with framePath
     * "video_recent" and rootId 27 before starting the player.
     */
    private void initRecentView() {
        mHeadRv = new RecyclerView(getHostActivity());
        mHeadRv.addItemDecoration(new GridSpacingDecoration(3, DensityUtil.dip2px(13), false, 1));
        GridLayoutManager glm = new GridLayoutManager(getContext(), 3);
        mHeadRv.setLayoutManager(glm);
        ap = new VideoRecentHomeAdapter();

        mHeadRv.setAdapter(ap);
        ap.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommonBean bean = ap.getItem(position);
                if (bean == null)
                    return;
                Playlist playlist = recentMap.get(bean.resourceId);
                if (playlist != null) {
                    if (playlist.size() < 1)
                        return;
                    CommonBean current = playlist.currentBean;
                    if (current != null) {
                        current.framePath = "video_recent";
                        current.rootId = 27;
                    }
                    PlayerLocator.getPlayer().startPlayer(getHostActivity(), playlist);
                }
            }
        });
        adapter.addHeaderView(mHeadRv);
        setViewVisible(mHeadRv, false);
    }

    /**
     * Must run on the main thread; hideRecentSection posts it there.
     */
    private void clearRecent() {
        setViewVisible(mHeadRv, false);
        ap.setNewData(null);
    }

    /**
     * The parent load starts first and the recent header is rebuilt after it.
     */
    @Override
    protected void loadData() {
        super.loadData();
        loadRecent();
    }

    /**
     * Reads up to 4 history entries for commonBean.rootId off the main thread and keeps each whose
     * playlist has a current bean, stopping at three. Fewer than two, before or after filtering,
     * hides the header. For example, 4 entries where one has no playlist and one is resource 27 at
     * ensureIndex 3 leave 2, so the header is shown with 15dp side and 10dp vertical padding.
     */
    public void loadRecent() {
        if (commonBean == null)
            return;
        ThreadPool.execute(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
            @Override
            public void run() {
                ArrayList<CommonBean> recent = ContentManager.getInstance().getDownDataHelper()
                    .getRootHistoryPaged(commonBean.rootId, 4);

                if (recent == null || recent.size() < 2) {
                    hideRecentSection();
                    return;
                }

                final FilterableList<CommonBean> filterableList = new FilterableList<>();
                recentMap.clear();
                for (CommonBean bb : recent) {
                    Playlist list = AudioRepository.Ins.getPlaylist(bb.resourceId);
                    if (list == null || list.getCurrent() == null) {
                        continue;
                    }
                    // these two collections only show up once enough of them was played
                    if (bb.resourceId == 27
                        || bb.resourceId == 10000219) {
                        // ensureIndex 4 skips the collection, while 5 keeps it.
                        if (list.ensureIndex() < 5) {
                            continue;
                        }
                    }
                    CommonBean item = list.getCurrent();
                    item.pending = false;
                    recentMap.put(item.resourceId, list);
                    filterableList.add(item);
                    if (filterableList.size() >= 3) {
                        break;
                    }
                }
                if (filterableList.size() < 2) {
                    hideRecentSection();
                    return;
                }
                ThreadPool.postMain(new Runnable() {
                    @Override
                    public void run() {
                        int left = DensityUtil.dip2px(15);
                        int top = DensityUtil.dip2px(10);

                        setVisibleWithPadding(mHeadRv, true, left, top, left, DensityUtil.dip2px(10));
                        ap.setNewData(filterableList);
                    }
                });


            }
        });
    }

    private ListCodec<CommonBean> listLoader;


    /**
     * Creates one JsonArrayParser lazily and reuses it for the "list" and "nav" arrays of every
     * response.
     */
    @Override
    protected ListCodec<CommonBean> getBeanParser() {
        if (listLoader == null) {
            listLoader = new JsonArrayParser<>();
        }
        return listLoader;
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
     * Every "list" item gets playMode 4 and the collection-state callback. An empty list returns 4
     * before "ad" or "nav" are read, and a page number below loadCount keeps the current state.
     * "ad" items skip the callback, while "nav" items get it without playMode. The state comes
     * from addItems.
     */
    @Override
    protected int parseResponse(JSONObject response, boolean refresh) {
        if (response == null) {
            return getState();
        }

        String baseUrl = JsonUtil.optString(response, "cdnhost", "");
        FilterableList<CommonBean> list = null;
        if (response.has("list")) {
            list = getBeanParser().parsePage(
                response,
                "list",
                CommonBeanParser.forBaseUrl(baseUrl),
                null,
                new Callback<CommonBean>() {
                    @Override
                    public CommonBean call(CommonBean item, Object arg) {
                        CacheKeyHelper.getInstance().isCollected(item);
                        CacheKeyHelper.getInstance().applyState(item);
                        item.playMode = 4;
                        return item;
                    }
                });
        }
        if (list == null || list.size() == 0) {
            return 4;
        }
        int pg = list.getPage();
        if ((pg < loadCount) || adapter == null) {
            return getState();
        }

        FilterableList<CommonBean> adList = null;
        if (response.has("ad")) {
            adList = JsonListParser.parseListFiltered(
                    response, "ad",
                    CommonBeanParser.forBaseUrl(baseUrl),
                    null
            );
        }

        FilterableList<CommonBean> cartoonList = null;

        if (response.has("nav")) {
            cartoonList = getBeanParser().parsePage(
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

        int st = addItems(adList, cartoonList, list);
        if (response == null) {
            return getState();
        }

        if (response.has("navrec")) {
            ArrayList<CommonBean> recList = JsonListParser.parseListFiltered(
                    response, "navrec",
                    CommonBeanParser.forBaseUrl(baseUrl),
                    null
            );
            if (recList != null && recList.size() > 0) {
                if (navList == null)
                    navList = new FilterableList<CommonBean>();

                // state is a 1-based insert position; 0 or past the end appends
                for (CommonBean bb : recList) {
                    // For example, with navList at size 3, state 2 inserts at index 1 and state 5
                    // appends. Entries go in one at a time, so each insertion shifts the positions
                    // that later entries refer to.
                    if (bb.state == 0 || bb.state > navList.size())
                        navList.add(bb);
                    else
                        navList.add(bb.state - 1, bb);
                }
            }
        }
        return st;
    }


    /**
     * With no commonBean the recent header is never built, so mHeadRv stays null and
     * hideRecentSection does nothing.
     */
    @Override
    protected void initHeaderViews() {
        super.initHeaderViews();
        if (commonBean == null) {
            return;
        }

        initRecentView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_home_rv_fragment;
    }

    @Override
    protected void onViewCreated(View root) {
        adapterHelper = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
            @Override
            public CommonBean getItem(int position) {
                return (CommonBean) adapter.getItem(position);
            }

            @Override
            public void update(int position) {
                adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount(), 1);
            }
        });
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // The adapter's flag is true only when commonBean.resourceId is 29.
        return new VideoHomeAdapter(commonBean == null ? false : commonBean.resourceId == 29);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, which runs before the view is created, so the inherited bottom padding
        // is already 13dp when the view is built.
        paddingBottom = DensityUtil.dip2px(13);
    }


    /**
     * A null bean is ignored. download_btn and iv_download start a download tracked by
     * adapterHelper, v_share shares with commonBean's framePath, and any other child view plays
     * the whole list from this position.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean bb = (CommonBean) adapter.getItem(position);
        if (bb == null) {
            return;
        }

        int vid = view.getId();
        if (vid == R.id.download_btn || vid == R.id.iv_download) {
            FeedItemActions.startDownload(
                    bb,
                    commonBean,
                    getHostActivity(),
                    adapterHelper,
                    view);
        } else if (vid == R.id.v_share) {
            ShareHelper.shareContent(getHostActivity(), bb, commonBean, commonBean.framePath, 2);
        } else {
            playFromList(position);
        }
    }


    /**
     * EventBus delivers this on the main thread, and loadRecent moves the history read to a worker
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayerStateEvent.PlayerStateHolder ps) {
        loadRecent();
    }


}
