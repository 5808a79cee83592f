/*
 * Lists a user's video works in a staggered grid whose column count comes from getSpanCount.
 * setUserId resets and reloads unless the same user's items are already shown. createRequest asks
 * BabyApi.worksList for page 0 or for pageIndex, and returns null while no user id is set.
 * parseResponse parses "list" and rejects stale pages. bindData appends each accepted page to the
 * adapter and to videoData, and shows the no-more footer once the server reports no further pages.
 */
package com.melnodex.child.story.ui.frg.user;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoWorksAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import java.util.List;

import org.json.JSONObject;

@Deprecated
public class UserSVideoWorks extends UserScrollSubFrg {
    private View footerView;
    protected com.melnodex.child.story.data.DuoList<CommonBean> videoData = new com.melnodex.child.story.data.DuoList<CommonBean>();
    private long userId;

    private boolean hasLoaded = false;

    /**
     * The instance keeps userId 0, so no request is built until setUserId is called.
     */
    public static UserSVideoWorks create() {
        UserSVideoWorks frg = new UserSVideoWorks();
        return frg;
    }

    public static UserSVideoWorks newInstance(long _userId) {
        UserSVideoWorks frg = new UserSVideoWorks();
        frg.userId = _userId;
        return frg;
    }


    public void reset() {
        pageIndex = 0;
        if (adapter != null) {
            adapter.clear();
        }
        if (recyclerView != null)
            recyclerView.scrollTo(0, 0);

        // videoData starts fresh so earlier pages are not carried over into the next user's list.
        videoData = new com.melnodex.child.story.data.DuoList<CommonBean>();
    }


    public void setUserId(long userId) {
        // A reload is skipped only when the id is unchanged and the adapter already has items.
        if (this.userId == userId && adapter != null
                && !adapter.isEmpty()) {
            return;
        }
        this.userId = userId;
        reset();
        loadData();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(DuoRecycleView recyclerView, int headerHeight, int top) {
        // The adapter and the layout manager both take getSpanCount, so overriding that method
        // changes both together.
        adapter = new UserVideoWorksAdapter(getHostActivity(), getSpanCount());
        footerView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        adapter.setFooterView(footerView);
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

        adapter.setItemListener(new UserSVideoItemListener(this));

        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new UserSVideoLayoutManager(this, getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE, items are not moved between spans to close gaps. Prefetching is
        // also enabled.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredGridLayoutManager.setItemPrefetchEnabled(true);
        return staggeredGridLayoutManager;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean nextPage) {
        if (response == null) {
            return onParseError();
        }

        com.melnodex.child.story.data.DuoList<CommonBean> tQINNER_BeanList = null;
        if (response.has("list")) {
            tQINNER_BeanList = new com.melnodex.child.story.data.parser2.PagedListParser<CommonBean>()
                    .parsePage(response, "list", com.melnodex.child.story.data.parser2.CommonBeanParser.getInstance(), null, null);
        }

        if (tQINNER_BeanList != null && tQINNER_BeanList.size() != 0) {
            // Rejects stale pages. For example, with pageIndex 2 a response reporting page 1 goes
            // to onParseError, and so does any response while the adapter is null.
            if (tQINNER_BeanList.getCurPage() >= pageIndex
                    && adapter != null) {
                return bindData(tQINNER_BeanList);
            } else {
                return onParseError();
            }
        } else {
            // An empty page returns 4 only when nothing has been shown yet. With items already
            // present it is treated as a parse error.
            if (adapter == null || adapter.isEmpty()) {
                return 4;
            }

            return onParseError();
        }
    }

    protected int bindData(com.melnodex.child.story.data.DuoList<CommonBean> list) {
        if (list == null) {
            return onParseError();
        }
        adapter.appendAll((List<CommonBean>) list);

        videoData.appendList(list);

        // The last page is still appended. After that, both the base class and the adapter are
        // told there is no more data.
        if (!list.HasMore()) {
            super.onNoMoreData();
            adapter.showNoMoreData();
        }
        // Returns 4 if the adapter is still empty after the append, and 2 otherwise.
        if (adapter.isEmpty()) {
            return 4;
        }
        return 2;
    }

    @Override
    protected RequestParams createRequest(boolean newPageNo) {
        // A null request stands for "nothing to load" while userId is 0.
        if (userId == 0)
            return null;
        if (newPageNo)
            return BabyApi.worksList(userId, 0, pageSize);
        else
            return BabyApi.worksList(userId, pageIndex, pageSize);
    }

    protected int getSpanCount() {
        // Three columns are used by both the adapter and the staggered grid.
        return 3;
    }

}
