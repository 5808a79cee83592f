/*
 * Lists a user's uploaded audio works in two groups, albums followed by songs, inside a recycler
 * view. setUserId resets state and reloads unless the same user's items are already shown.
 * createRequest asks BabyApi.homeList for page 0 or for pageIndex. parseResponse parses
 * "albumlist" and "list" and appends each to its own accumulated group. updateLists then hands
 * both groups to the adapter and sets the footer. The footer holds four state layouts, and
 * showState makes at most one of them visible.
 */
package com.melnodex.child.story.ui.frg.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.user.UserAudioWorksAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户的上传资源列表的分类展示列表
 */
@Deprecated
public class UserSAudioWorks extends UserScrollSubFrg {
    /**
     * Stays 0 until setUserId assigns it.
     */
    long userId;
    String title = "";
    com.melnodex.child.story.ui.action.ActionHelper actionHelper = null;
    private View footerView = null;
    private View firstLoadingLayout = null;
    private View emptyDataLayout = null;
    private View loadFailedLayout = null;
    private View loadingLayout = null;

    /**
     * Matches state 5 in showState, the loading-more layout.
     */
    protected static final int STATE_LOADING = 5;


    protected com.melnodex.child.story.data.DuoList<CommonBean> listData = new com.melnodex.child.story.data.DuoList<CommonBean>();

    /**
     * Each group accumulates across pages until reset replaces it.
     */
    com.melnodex.child.story.data.DuoList<CommonBean> songData = new com.melnodex.child.story.data.DuoList<CommonBean>();
    com.melnodex.child.story.data.DuoList<CommonBean> albumData = new com.melnodex.child.story.data.DuoList<CommonBean>();

    public static UserSAudioWorks newInstance(String title) {
        UserSAudioWorks frg = new UserSAudioWorks();
        frg.title = title;
        return frg;
    }

    /**
     * Clears adapter, listData, songData and albumData, so earlier groups do not survive a
     * reset.
     */
    public void reset() {
        // The next request starts again from the first page.
        pageIndex = 0;
        if (adapter != null) {
            adapter.clear();
        }
        if (recyclerView != null)
            recyclerView.scrollTo(0, 0);

        listData = new com.melnodex.child.story.data.DuoList<CommonBean>();
        songData = new com.melnodex.child.story.data.DuoList<CommonBean>();
        albumData = new com.melnodex.child.story.data.DuoList<CommonBean>();
    }

    public void setUserId(long userId) {
        // A reload is skipped only when the id is unchanged and the adapter already has items. The
        // same id with an empty adapter still reloads.
        if (this.userId == userId && adapter != null
                && !adapter.isEmpty()) {
            return;
        }
        this.userId = userId;
        // reset must run before loadData so the new user's first page is appended to empty groups.
        reset();
        loadData();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(DuoRecycleView recyclerView, int headerHeight, int top) {
        adapter = new UserAudioWorksAdapter(getHostActivity(), false);
        // The footer is inflated against the recyclerView field, not attached. Its four child
        // layouts are kept for showState.
        footerView = getInflater().inflate(R.layout.view_user_song_footer, this.recyclerView, false);
        loadFailedLayout = footerView.findViewById(R.id.load_failed_layout);
        firstLoadingLayout = footerView.findViewById(R.id.first_loading_layout);
        emptyDataLayout = footerView.findViewById(R.id.empty_data_layout);
        loadingLayout = footerView.findViewById(R.id.loading_layout);

        adapter.setFooterView(footerView);
        // When headerHeight is positive, a full-width empty spacer of that height becomes the
        // header and requests focus as it is created.
        if (headerHeight > 0) {
            RelativeLayout headerLayout = new RelativeLayout(getHostActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            View pView = new View(getHostActivity());
            headerLayout.addView(pView, lp);
            headerLayout.setFocusableInTouchMode(true);
            headerLayout.requestFocus();
            adapter.setHeaderView(headerLayout);
        }

        ((UserAudioWorksAdapter) adapter)
                .setWorksListener(new UserSAudioWorksListener(this));
        // actionHelper is rebuilt every time an adapter is created.
        actionHelper = new com.melnodex.child.story.ui.action.ActionHelper(new UserSAudioActionCallback(this));
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new UserSAudioLayoutManager(this, getContext());
    }

    @Override
    protected int parseResponse(JSONObject response, boolean nextPage) {
        if (response == null) {
            return onParseError();
        }

        com.melnodex.child.story.data.DuoList<CommonBean> albumList = null;
        // Albums are parsed without a callback. The "list" parse below passes
        // UserSAudioListCallback.
        if (response.has("albumlist")) {
            albumList = new com.melnodex.child.story.data.parser2.PagedListParser<CommonBean>()
                    .parsePage(response, "albumlist", com.melnodex.child.story.data.parser2.CommonBeanParser.getInstance(), null, null);
        }

        com.melnodex.child.story.data.DuoList<CommonBean> tQINNER_BeanList = null;
        if (response.has("list")) {
            tQINNER_BeanList = new com.melnodex.child.story.data.parser2.PagedListParser<CommonBean>()
                    .parsePage(response, "list", com.melnodex.child.story.data.parser2.CommonBeanParser.getInstance(), null,
                            new UserSAudioListCallback(this));
        }

        // Only when both groups come back empty is this an empty result. If the adapter has no
        // items, the empty footer is shown and 2 is returned instead of an error.
        if ((albumList == null || albumList.size() == 0)
                && (tQINNER_BeanList == null || tQINNER_BeanList.size() == 0)) {
            if (adapter == null || adapter.isEmpty()) {
                showState(4);
                return 2;
            }

            return onParseError();
        } else {
            // One of the two lists may be null here when only the other key was present.
            albumData.appendList(albumList);
            songData.appendList(tQINNER_BeanList);
            updateLists();
            return 2;
        }

    }

    protected void updateLists() {
        // Group order is fixed: albums first, then songs.
        List<com.melnodex.child.story.data.DuoList<CommonBean>> datas = new ArrayList<com.melnodex.child.story.data.DuoList<CommonBean>>();
        datas.add(albumData);
        datas.add(songData);
        ((UserAudioWorksAdapter) adapter).setGroups(datas);

        if (!albumData.HasMore()) {
            if (!songData.HasMore()) {
            }
        }

        // Only songData's more flag decides the loading-more footer. An empty adapter then
        // overrides it with the empty state.
        showState(songData.HasMore() ? STATE_LOADING : 2);
        if (adapter.isEmpty())
            showState(4);

    }

    // 1 first loading, 2 loaded (footer hidden), 3 failed, 4 empty, 5 loading more
    protected void showState(int state) {

        // 首次加载状态
        if (firstLoadingLayout != null)
            firstLoadingLayout
                    .setVisibility(state == 1 ? View.VISIBLE
                            : View.GONE);
        if (loadingLayout != null)
            loadingLayout.setVisibility(state == STATE_LOADING ? View.VISIBLE
                    : View.GONE);
        // The footer is hidden only in state 2. States 1, 3, 4 and 5 keep it visible with exactly
        // one child layout shown.
        if (footerView != null)
            footerView.setVisibility(state != 2 ? View.VISIBLE
                    : View.GONE);
        if (loadFailedLayout != null)
            loadFailedLayout
                    .setVisibility(state == 3 ? View.VISIBLE
                            : View.GONE);
        if (emptyDataLayout != null)
            emptyDataLayout
                    .setVisibility(state == 4 ? View.VISIBLE
                            : View.GONE);
    }

    @Override
    protected RequestParams createRequest(boolean newPageNo) {
        if (newPageNo) {
            // A new page request always asks for page 0. For example, with pageIndex 3 it still
            // requests 0.
            return BabyApi.homeList(userId, 0, pageSize);
        }
        return BabyApi.homeList(userId, pageIndex, pageSize);
    }

}
