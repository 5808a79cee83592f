/*
 * Shows user-uploaded videos for one resource id in a staggered two-column grid, requesting pages
 * from BabyApi.dsVideoList by loadCount. Pages from parseResponse and pages fetched by
 * ContentListLoader during playback both go through appendVideos, which adds them to the adapter
 * and to allItems. appendVideos drops the footer and scroll listener once a page reports no more.
 * Tapping a video builds a Playlist from the adapter data and hands the loader the paging state.
 * An EventBus position event records the playing index, and onResume scrolls back to it when the
 * player's playlist matches this list.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.event.ProgressEvent;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.adapter.UserVideoAdapter;
import com.melnodex.child.story.ui.controller.ContentListLoader;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import com.melnodex.base.utils.StringUtils;
import com.melnodex.child.story.util.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 用户上传的小视频列表
 */
public class UserVideoListFrg extends LoadableFrg implements View.OnClickListener {
    private static final String TAG = "UserVideoListFrg";

    protected DuoRecycleView recyclerView;

    protected UserVideoAdapter videoAdapter;

    private View loadMoreView;

    // 当前播放视频列表的序号
    private int playingIndex;
    /**
     * One slot per span, sized lazily in onScrolled; lastVisibleItem holds their maximum.
     */
    private int[] lastPositions;
    private int lastVisibleItem;
    /**
     * Mirrors the visibility hint; onResume restores the playing position only while this is true.
     */
    private boolean needRestorePosition;
    /**
     * Set true by showUploadButton; when true, createContentView2 hides the upload button.
     */
    private boolean hideUploadButton;
    protected String userId = "";
    private boolean isSelfList = false;
    private boolean itemClicked = false;//点击列表项进入播放器时置为true
    /**
     * Every appended page accumulates here, so loadData can refill a recreated adapter without a
     * request.
     */
    protected FilterableList<CommonBean> allItems = new FilterableList<>();

    /**
     * Pages the loader fetches while the player runs are appended here, and loadCount advances so
     * the next request asks for the following page.
     */
    private ContentListLoader.PageListener pageListener = new ContentListLoader.PageListener() {
        @Override
        public void onDataLoaded(FilterableList<CommonBean> pageList) {
            appendVideos(pageList);
            loadCount++;
        }
    };

    public static UserVideoListFrg newDefaultInstance() {
        // A placeholder bean with resource id 0 stands in for a specific user.
        return newInstance(new CommonBean.Builder().setResourceId(0).build(), false);
    }

    public static UserVideoListFrg newInstance(CommonBean po, boolean isSelf) {
        return newInstance(po, isSelf, true);
    }

    public static UserVideoListFrg newInstance(CommonBean po, boolean isSelf, boolean showStatus) {
        UserVideoListFrg fragment = new UserVideoListFrg();
        // A null bean becomes a resource id 0 placeholder. The given bean itself has its method
        // overwritten, and a non-empty title becomes userId, which getTitle returns.
        if (po == null) {
            po = new CommonBean.Builder().setResourceId(0).build();
        }
        po.method = AppConstants.METHOD_USER_VIDEO_LIST;
        fragment.commonBean = po;
        fragment.showStatus = showStatus;
        if (!StringUtils.isEmpty(po.title)) {
            fragment.userId = po.title;
        }
        fragment.isSelfList = isSelf;
        return fragment;
    }

    @Override
    protected RequestParams buildRequest(boolean clear) {
        // A clearing request asks for page 0; otherwise it asks for page loadCount. The resource
        // id is 0 when there is no bean.
        return clear ?
                BabyApi.dsVideoList(0, pageSize, commonBean == null ? 0 : commonBean.resourceId) :
                BabyApi.dsVideoList(loadCount, pageSize, commonBean == null ? 0 : commonBean.resourceId);
    }

    @Override
    protected String getTitle() {
        return userId;
    }

    @Override
    public void loadData() {
        // Rows already shown means nothing to do. Stored items with an empty adapter, as after the
        // view is rebuilt, refill it directly; only with no stored items does a network load run.
        if (videoAdapter != null && !videoAdapter.isEmpty()){
            return;
        }
        if (videoAdapter != null && allItems!= null && !allItems.isEmpty()){
            videoAdapter.clear();
            videoAdapter.appendAll(allItems);
        }else {
            super.loadData();
        }
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        // Registration here is undone in onDestroyView, so each created view is paired with one
        // unregister.
        EventBus.getDefault().register(this);
        View rootView = getInflater().inflate(R.layout.frg_user_video_list, container, false);
        if (hideUploadButton) {
            View btnUploadVideo = findView(rootView, R.id.btn_upload_video);
            btnUploadVideo.setVisibility(View.GONE);
        }
        // The click listener is attached even when the button is hidden.
        rootView.findViewById(R.id.btn_upload_video).setOnClickListener(this);
        recyclerView = (DuoRecycleView) findView(rootView, R.id.recycler);
        // The span count comes from getSpanCount and is shared with the adapter, so both agree on
        // the number of columns.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        videoAdapter = new UserVideoAdapter(getHostActivity(), getSpanCount());
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(scrollListener);
        loadMoreView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        // The load-more footer stays until appendVideos sees a final page.
        videoAdapter.setFooterView(loadMoreView);
        videoAdapter.setOnItemClickListener(new AdapterIds.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view) {
                // Without a page bean, the playlist gets a placeholder with resource id 0 and
                // method 103.
                CommonBean clickBean = (commonBean == null) ?
                        new CommonBean.Builder()
                                .setResourceId(0)
                                .setMethod(103).build() : commonBean;
                itemClicked = true;//从列表进入播放器
                Playlist playlist = new Playlist(clickBean, videoAdapter.getData(), pos);
                // The loader receives the current page counter, page size, bean, clicked position
                // and whether a footer still exists, so it can keep paging while playback runs;
                // results come back through pageListener.
                ContentListLoader.getInstance().setup(loadCount, pageSize, commonBean, pos, videoAdapter.hasFooter());
                ContentListLoader.getInstance().addListener(pageListener);
                PlayerLocator.getPlayer().startPlayer(getHostActivity(), playlist);
            }
        });
        return rootView;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        // Automatic loading is on only for the user's own list.
        return isSelfList;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean action) {
        if (response == null) {
            return getState();
        }
        FilterableList<CommonBean> list = response.has("list") ? (new PagedListParser<CommonBean>()).parsePage(response, "list", CommonBeanParser.getInstance(), null, null) : null;

        // An empty page keeps the current state if rows are already shown, as when a later page
        // fails; with nothing shown, it returns 4.
        if (list == null || list.size() == 0) {
            if (videoAdapter != null && !videoAdapter.isEmpty()) {//第二页加载数据失败，保留第一次下载数据
                return getState();
            } else {
                return 4;
            }
        }
        // A page numbered below loadCount is ignored.
        if (list.getPage() < loadCount || videoAdapter == null) {
            return getState();
        }

        return appendVideos(list);
    }

    /**
     * 处理加载到的数据，并添加到显示的数据中
     */
    protected int appendVideos(FilterableList<CommonBean> videos) {
        if (videos == null) {
            return getState();
        }

        // videoAdapter is used directly, so this relies on createContentView2 having created it.
        videoAdapter.appendAll(videos);
        allItems.append(videos);
        // After the last page, the scroll listener and footer are removed, so reaching the bottom
        // no longer triggers loads.
        if (!videos.isMore()) {
            recyclerView.removeOnScrollListener(scrollListener);
            videoAdapter.removeFooter();
        }
        // Returns 4 when the list is still empty and 2 when there is content, matching the codes
        // in parseResponse.
        if (videoAdapter.isEmpty()) {
            return 4;
        } else {
            return 2;
        }
    }

    public void showUploadButton() {
        hideUploadButton = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 更新正在播放列表的序号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(ProgressEvent.PositionEvent action) {
        if (action == null) {
            return;
        }
        // The index reported by the player; onResume uses it to scroll back.
        playingIndex = action.getPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls only when the fragment is visible, the index is non-negative and the player
        // still holds the list this adapter shows, so returning from the player lands on the last
        // played video.
        if (needRestorePosition && playingIndex >= 0 && videoAdapter.getData().equals(PlayerLocator.getPlayer().getPlaylist())) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(playingIndex, 0);
        }
    }

    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image requests pause while dragging or settling and resume once scrolling stops.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Glide.with(getActivity()).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Glide.with(getActivity()).pauseRequests();
                    break;
            }
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // Fires only at rest with items on screen. For example, with 21 items the last index
            // is 20, so lastVisibleItem 20 meets 20 >= 21 - 1 and a load starts.
            if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem >= totalItemCount - 1) {
                loadFirstPage();
            }
        }

        private int maxValue(int[] values) {
            // For example, {7, 9} gives 9. The array must have at least one slot, which the span
            // count provides.
            int max = values[0];
            for (int i : values)
                if (i > max)
                    max = i;
            return max;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // Allocated once, at the first scroll, with one slot per span.
            if (lastPositions == null) {
                lastPositions = new int[mLayoutManager.getSpanCount()];
            }
            mLayoutManager.findLastVisibleItemPositions(lastPositions);
            lastVisibleItem = maxValue(lastPositions);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tracks the hint, so a resume while the fragment is hidden does not scroll.
        needRestorePosition = isVisibleToUser;
    }

    protected int getSpanCount() {
        // Two columns; subclasses can override this to change both the layout and the adapter.
        return 2;
    }
}
