/*
 * Shows one paged list of users related to userId, either its fans or the users it follows
 * depending on isFans, requesting ten users per request. LoadableFrg drives loading: buildRequest
 * makes the request, and parseResponse parses the JSON into DuoUser items and appends them to the
 * shared users list. updateUsers then pushes that whole list into the adapter and sets the list
 * view's has-more flag. Tapping a row opens that user's home page, and tapping a follow button is
 * handed to FeedItemActions.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.DuoUserParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.ui.adapter.user.UserListAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.PageJumpUtils;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;

public class UserRelationsFrg extends LoadableFrg implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private PullAndLoadListView listView;
    private UserListAdapter adapter;

    private long userId = 0;
    private boolean isFans = true;

    /**
     * Holds every user loaded so far and outlives view rebuilds, so loadData can show it again
     * without a request.
     */
    private FilterableList<DuoUser> users = new FilterableList<>();

    /**
     * Replaces the adapter contents with the whole list it is given, not just the newest page, so
     * callers pass the accumulated list.
     */
    private void updateUsers(FilterableList<DuoUser> users) {
        this.users = users;
        adapter.replaceItems(this.users);
        listView.setHasMore(this.users.isMore());
    }

    public static UserRelationsFrg newInstance(long userId, boolean isFans) {
        UserRelationsFrg f = new UserRelationsFrg();
        f.userId = userId;
        f.isFans = isFans;
        return f;
    }

    @Override
    protected RequestParams buildRequest(boolean isPullToRefresh) {
        if (isPullToRefresh) {
            return BabyApi.followList(userId, isFans, 0, 10);
        }
        return BabyApi.followList(userId, isFans, loadCount, 10);
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    @Override
    protected void loadData() {
        if (adapter != null) {
            adapter.clear();
        }
        if (getState() != 4 && (users == null || users.size() <= 0)) {
            super.loadData();
        } else {
            updateUsers(users);
        }
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.common_listview_fragment, container, false);
        listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFirstPage();
            }
        });
        adapter = new UserListAdapter(getHostActivity());
        if (null != adapter) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            adapter.setItemClickListener(this);
        }
        return view;
    }

    @Override
    protected int parseResponse(JSONObject newJson, boolean loadfromFile) {
        if (null == newJson) {
            return getState();
        }

        PagedListParser<DuoUser> pl = new PagedListParser<>();
        FilterableList<DuoUser> duoUsers = pl.parsePage(newJson,
                "list", DuoUserParser.withFullInfo(true),
                null, null);

        if (duoUsers == null) {
            if (users.isEmpty()) {
                return 4;
            }
            return getState();
        }
        int page = duoUsers.getPage();
        // A reply whose page is below loadCount is dropped, so an older page is not appended a
        // second time.
        if (page < loadCount || adapter == null) {
            // 页码落后于已加载的页数时不处理
            return getState();
        }

        users.append(duoUsers);

        if (users.size() == 0) {
            return 4;
        }

        updateUsers(users);
        return 2;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_follow_btn) {
            FeedItemActions.onFollowClick(adapter, v, listView, getHostActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the list view; a null item is ignored.
        final DuoUser u = adapter.getItem(position);
        if (u != null) {
            PageJumpUtils.openUserHome(getHostActivity(), commonBean == null ? 0 : commonBean.rootId,
                    u.getUid(), u.getName());
        }
    }
}
