/*
 * Shows one video collection as a two-column grid and starts playback, download, share and
 * favorite actions from it. createContentView2 reads commonBean from the base class, builds the
 * adapter and sets rootBean, so it has to run before any loading. Server pages arrive in
 * parseResponse, which tags each bean with its cache state. showResults and fillItems then turn
 * the beans into adapter rows: on the first page a root header (view type 3), an optional
 * now-playing entry (type 2), then episodes (type 1). Loaded beans stay in cachedList so loadData
 * can redraw without a request, and EventBus player-state events keep the now-playing entry at
 * index 1 current.
 */
package com.melnodex.child.story.ui.frg.video;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import lib.common.core.callback.Callback;
import lib.common.core.utils.JsonUtil;
import lib.common.ui.view.ViewFinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.parser2.JsonArrayParser;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.event.BeanEvent;
import com.melnodex.child.story.event.PlayerStateEvent;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.video.VideoCollAdapter;
import com.melnodex.child.story.ui.adapter.video.VideoListItem;
import com.melnodex.child.story.ui.controller.DownloadStateHandler;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.view.player.PlayerLoadMoreView;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoItemFrg extends LoadableFrg {
    private RecyclerView recyclerView;
    private VideoCollAdapter adapter;
    private PlayerLoadMoreView loadMoreView;
    /**
     * Set in createContentView2 to the same object as commonBean, so field changes made through
     * either reference show up in both.
     */
    private CommonBean rootBean;
    /**
     * Copied from commonBean.initialCount and passed unchanged as the last argument of every
     * videoList request.
     */
    private int initialCount = 0;
    /**
     * The source bean's pageName; it prefixes the page name given to items started from the
     * now-playing entry.
     */
    private String listTag;
    /**
     * Holds every bean shown so far, across pages, so loadData can replay it instead of fetching
     * again.
     */
    private FilterableList<CommonBean> cachedList = new FilterableList<>();
    /**
     * Set only by newInstance, not stored in the arguments; it picks the empty text of the
     * load-more footer.
     */
    private boolean noMoreData;

    private void clearData() {
        if (adapter.getData() != null) {
            adapter.setNewData(null);
        }
    }

    /**
     * Wraps each bean as a type-1 row tagged with pos; a null or empty list gives an empty result.
     * For example, 3 beans with pos 0 give 3 rows, each with position 0.
     */
    private FilterableList<VideoListItem> buildItemList(FilterableList<CommonBean> list, int pos) {
        FilterableList<VideoListItem> result = new FilterableList<>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                result.add(new VideoListItem(list.get(i), 1, pos));
            }
        }
        return result;
    }

    /**
     * Returns 4 for a null or empty page and 2 once rows are shown. A refresh, or page 0, replaces
     * both cachedList and the adapter data; any other page is appended to both. In the else branch
     * the page is never 0, so fillItems gets false there and appended pages never repeat the
     * header rows.
     */
    private int showResults(FilterableList<CommonBean> list, boolean isRefresh) {
        if (list == null || list.isEmpty()) {
            return 4;
        }
        FilterableList<VideoListItem> result = new FilterableList<>();
        if (isRefresh || list.getPage() == 0) {
            cachedList = list;
            fillItems(true, result, list);
            adapter.setNewData(result);
        } else {
            cachedList.append(list);
            fillItems(list.getPage() == 0, result, list);
            adapter.addData(result);
        }
        // The footer ends loading when the server reports no further pages; otherwise it stays
        // ready for the next load-more request.
        if (!list.isMore()) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
        return 2;
    }

    private void refreshFavorite(CommonBean bean, BaseQuickAdapter adapter, int position) {
        // The row is redrawn only when toggleFav returns true.
        if (FeedItemActions.toggleFav(bean, new CommonBean(), getHostActivity(), 15)) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Tags the playlist's current item with a page name, for example tag "home" gives
     * "home_last_play" and an empty tag gives "last_play". It also copies the collection's parent,
     * series and category fields onto that item, then hands the whole playlist to the player.
     */
    private void startPlayback() {
        Playlist pl = AudioRepository.Ins.getPlaylistFor(commonBean.resourceId);
        CommonBean current = pl.getCurrent();
        if (current != null) {
            if (TextUtils.isEmpty(getListTag())) {
                current.pageName = "last_play";
            } else {
                current.pageName = getListTag() + "_last_play";
            }
            if (commonBean != null && commonBean.rootId > 0) {
                current.rootId = commonBean.rootId;
            }
            if (rootBean != null) {
                current.parentId = rootBean.parentId;
                current.parentName = rootBean.parentName;
                current.parentImageUrl = rootBean.parentImageUrl;
                current.initialCount = rootBean.initialCount;
                current.seriesName = rootBean.seriesName;
                current.categoryId = rootBean.categoryId;
                current.saveAlbumId = rootBean.saveAlbumId;
            }
        }
        PlayerLocator.getPlayer().startPlayer(getHostActivity(), pl);
    }

    /**
     * Collects the episode beans that follow the clicked row's stored position in adapter order.
     * Rows for which hasTitle() is true are skipped, and the loop stops at the first untitled row
     * whose position is greater than headerPos. targetIndex maps the adapter index to a playlist
     * index. Example: data [root, A, B, C], none titled, each row tagged 0, tap at 2. Then
     * headerPos is 0, rows 1 to 3 are added, and targetIndex becomes 1. If the tapped row is never
     * reached, the adapter position is used as given.
     */
    private void playFromItem(VideoListItem header, CommonBean clickBean, int position) {
        int headerPos = header.getPosition();
        FilterableList<CommonBean> playList = new FilterableList<>();
        int targetIndex = position;
        for (int i = headerPos + 1; i < adapter.getData().size(); i++) {
            VideoListItem videoItem = adapter.getItem(i);
            if (!videoItem.hasTitle()) {
                if (videoItem.getPosition() > headerPos)
                    break;
                playList.add(videoItem.getBean());
                if (position == i) {
                    targetIndex = playList.size() - 1;
                }
            }
        }
        clickBean.pageName = getListTag();
        PlayerLocator.getPlayer().playList(getHostActivity(), clickBean, playList, targetIndex);
    }

    private String getListTag() {
        return listTag;
    }

    /**
     * Stays 0 in this class; fillItems and buildItemList use it as the position tag of the rows
     * they create.
     */
    private int baseIndex = 0;

    /**
     * baseIndex and pageName reach the fragment only through the bundle that cb.buildBundle
     * returns.
     */
    public static VideoItemFrg newInstance(CommonBean cb, int baseIndex, String pageName, boolean nomoredata) {
        VideoItemFrg frg = new VideoItemFrg();
        frg.setArguments(cb.buildBundle(pageName, baseIndex));
        frg.noMoreData = nomoredata;
        return frg;
    }

    private void fillItems(boolean isFirst, FilterableList<VideoListItem> result, FilterableList<CommonBean> list) {
        // the first page starts with the root header and, if this collection is playing, the current episode entry
        if (isFirst) {
            result.add(new VideoListItem(rootBean, 3, baseIndex));

            // The now-playing entry is added only when the root has a positive resourceId that
            // equals the playlist's bean id. Its title is the one-based episode number, so
            // ensureIndex() 4 gives "第5集".
            Playlist pl = AudioRepository.Ins.getPlaylistFor(rootBean.resourceId);
            if (pl != null && rootBean != null && rootBean.resourceId > 0 && rootBean.resourceId == pl.getBeanId()) {

                CommonBean current = pl.getCurrent();
                if (current != null) {
                    String title = String.format(Locale.getDefault(), "第%d集", pl.ensureIndex() + 1);
                    VideoListItem listHeader = new VideoListItem(current, 2, baseIndex);
                    listHeader.setTitle(title);
                    result.add(listHeader);
                }
            }
        }
        FilterableList<VideoListItem> listItems = buildItemList(list, baseIndex);
        result.addAll(listItems);
    }

    /**
     * Maps adapter positions to beans for the download handler and redraws a row with payload 1.
     * adapter is read at call time, so this only works once setupAdapter has run.
     */
    private DownloadStateHandler controller = new DownloadStateHandler(new DownloadStateHandler.ItemSource() {
        @Override
        public CommonBean getItem(int position) {
            VideoListItem cb = adapter.getItem(position);
            if (cb != null) {
                return cb.getBean();
            }
            return null;
        }

        @Override
        public void update(int position) {
            adapter.notifyItemChanged(position, 1);
        }
    });

    private void setupAdapter() {
        recyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 2));
        adapter = new VideoCollAdapter(null, controller);
        loadMoreView = new PlayerLoadMoreView();
        loadMoreView.setEmptyText(noMoreData ? "没有更多数据" : "");
        adapter.setLoadMoreView(loadMoreView);
        adapter.bindToRecyclerView(recyclerView);
        // Each load-more request from the footer calls the base class's loadFirstPage.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadFirstPage();
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
                // Rows are told apart by view type: 3 is the root header, 1 an episode, 2 the
                // now-playing entry.
                VideoListItem item = VideoItemFrg.this.adapter.getItem(position);
                CommonBean beanRoot = item.getBean();
                if (adapter.getItemViewType(position) == 3) {
                    switch (view.getId()) {
                        case R.id.fav_btn:
                            refreshFavorite(beanRoot, adapter, position);
                            break;
                        case R.id.iv_down:
                            EventBus.getDefault().post(new BeanEvent(beanRoot));
                            break;
                    }
                } else if (adapter.getItemViewType(position) == 1) {
                    CommonBean clickBean = null;
                    // A type-1 row keeps the position it was built with, baseIndex, which is 0
                    // here. So clickBean is the bean of the row at that adapter index, the root
                    // header's bean on the first page, while beanRoot is the tapped row's own
                    // bean.
                    int pos = item.getPosition();
                    if (pos >= 0 && pos < VideoItemFrg.this.adapter.getItemCount()) {
                        VideoListItem videoItem = VideoItemFrg.this.adapter.getItem(pos);
                        clickBean = videoItem.getBean();
                        if (VideoItemFrg.this.commonBean != null) {
                            clickBean.rootId = VideoItemFrg.this.commonBean.rootId;
                            clickBean.pageName = VideoItemFrg.this.commonBean.pageName;
                        }
                    }
                    // Leaves the tap unhandled when the stored position is outside the adapter's
                    // item count.
                    if (clickBean == null)
                        return;
                    switch (view.getId()) {
                        case R.id.iv_download:
                            FeedItemActions.startDownload(beanRoot, clickBean, getHostActivity(), controller, view);
                            break;
                        case R.id.iv_share:
                            ShareHelper.shareContent(getHostActivity(), beanRoot, clickBean,
                                    commonBean == null ? "unknown" : commonBean.pageName,
                                    2);
                            break;
                        // Any other child view of an episode row plays the collection's episodes
                        // from the tapped one.
                        default:
                            playFromItem(item, clickBean, position);
                    }
                } else if (adapter.getItemViewType(position) == 2) {
                    startPlayback();
                }
            }
        });
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        if (isRefresh) {
            // A refresh asks for offset argument 0; later pages pass the base class's pageSize
            // field in that slot and getPageSize() as the next argument.
            return BabyApi.videoList(rootBean.resourceId, 0, getPageSize(), initialCount);
        }
        return BabyApi.videoList(rootBean.resourceId, pageSize, getPageSize(), initialCount);
    }

    @Override
    protected void loadData() {
        if (adapter != null) {
            clearData();
        }
        // A non-empty cache is redrawn without a network request; it is treated as a refresh when
        // its page is 0.
        if (cachedList != null && cachedList.size() > 0) {
            showResults(cachedList, cachedList.getPage() == 0);
            return;
        }
        super.loadData();
    }

    protected boolean hasFooter() {
        return true;
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        // recyclerView must be found before setupAdapter, which binds the adapter to it.
        ViewGroup frameLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.frg_video_item, container, false);
        recyclerView = (RecyclerView) ViewFinder.find(frameLayout, R.id.rv);
        // commonBean is read directly here, so the fragment needs arguments that yield a non-null
        // source bean.
        CacheKeyHelper.getInstance().applyState(commonBean);
        rootBean = commonBean;
        initialCount = commonBean.initialCount;
        listTag = commonBean.pageName;
        setupAdapter();
        return frameLayout;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isRefresh) {
        if (response == null) return emptyState();
        String cdnhost = JsonUtil.getString(response, "cdnhost", "");
        if (!response.has("list"))
            return 4;
        // Each parsed bean gets its cache state applied, is added to the cache, and is marked with
        // cacheUrlType 4. It is flagged cacheIncluded when the cache already holds its resourceId
        // and its cacheState is 0.
        FilterableList<CommonBean> list = (FilterableList<CommonBean>) new JsonArrayParser().parsePage(response, "list", CommonBeanParser.forBaseUrl(cdnhost), null, new Callback<CommonBean>() {
            @Override
            public CommonBean call(CommonBean bean, Object entry) {
                CacheKeyHelper.getInstance().applyState(bean);
                CacheKeyHelper.getInstance().cacheBean(bean);
                bean.cacheUrlType = 4;
                if (CacheKeyHelper.getInstance().get(bean.resourceId) != null && bean.cacheState == 0) {
                    bean.cacheIncluded = 1;
                }
                return bean;
            }
        });
        if (list == null)
            return 3;
        // This if has no braces and nests the next one. A non-refresh page whose number is below
        // pageSize, or one that arrives with no adapter, returns emptyState(). For example, with
        // pageSize 2, page 1 on a load-more is treated as empty. A refresh always goes on to
        // showResults.
        if (list.getPage() < pageSize || adapter == null)
            if (!isRefresh)
                return emptyState();
        return showResults(list, isRefresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy, so player events stop
        // reaching the fragment once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Frees the shared CacheKeyHelper state once the fragment is destroyed.
        CacheKeyHelper.getInstance().release();
    }

    /**
     * Runs on the main thread because it changes adapter data directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayerStateEvent.PlayerStateHolder event) {
        Playlist pl = event.getState();
        // commonBean is the same object as rootBean, so this is the same playlist match that
        // fillItems uses for the first page.
        if (pl != null && commonBean != null && commonBean.resourceId > 0 && commonBean.resourceId == pl.getBeanId()) {
            CommonBean current = pl.getCurrent();
            if (current != null) {
                String title = String.format(Locale.getDefault(), "第%d集", pl.ensureIndex() + 1);
                VideoListItem listHeader = new VideoListItem(current, 2, 0);
                listHeader.setTitle(title);
                List<VideoListItem> data = adapter.getData();
                // Index 1 is the slot right after the root header that fillItems puts at index 0,
                // so the playing-episode entry is swapped in place when one is already there and
                // inserted otherwise; nothing is done while the list is still empty.
                if (data.isEmpty())
                    return;
                VideoListItem existedItem = data.size() > 1 ? data.get(1) : null;
                if (existedItem != null && existedItem.getItemType() == 2) {
                    // replace exist title
                    adapter.setData(1, listHeader);
                } else {
                    adapter.addData(1, listHeader);
                }
            }
        }
    }
}
