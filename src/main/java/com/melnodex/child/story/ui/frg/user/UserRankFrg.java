/*
 * Lists ranked users page by page with an optional ad header. buildRequest asks BabyApi.staruser
 * for a page. parseResponse parses the users into userList, replacing it on refresh and appending
 * otherwise, and parses any "ad" block; updateRankList then pushes both into UserRankAdapter and
 * the header. Once users are held, loadData redraws from memory instead of requesting again. Item
 * clicks open that user's home page, follow clicks go through FeedItemActions, and follow events
 * refresh the matching rows.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.DuoUserParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.user.UserRankAdapter;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.util.PageJumpUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserRankFrg extends DuoHomeListViewFrg {

    /**
     * Built in onViewReady; parseResponse and updateRankList do nothing while it is null.
     */
    private UserRankAdapter adapter;
    private FilterableList<DuoUser> userList = new FilterableList<>();
    /**
     * Last ad list passed to updateRankList, replayed when loadData redraws from memory; may be
     * null.
     */
    private FilterableList<CommonBean> rankList = new FilterableList<>();

    public static UserRankFrg newInstance(CommonBean parent) {
        UserRankFrg frg = new UserRankFrg();
        frg.showStatus = false;
        frg.commonBean = parent;
        parent.framePath = "user_rank";
        return frg;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // No base adapter is supplied; onViewReady sets a UserRankAdapter on the list instead.
        return null;
    }

    @Override
    protected RequestParams buildRequest(boolean isRefresh) {
        // A refresh restarts at offset 0; otherwise the request continues from loadCount with
        // pageSize items.
        if (isRefresh)
            return BabyApi.staruser(0, pageSize);
        return BabyApi.staruser(loadCount, pageSize);
    }

    @Override
    protected void loadData() {
        if (adapter != null) {
            adapter.clear();
        }
        // Cached users are redrawn with the last ad list, and the network request is skipped.
        if (userList != null && userList.size() > 0) {
            updateRankList(rankList);
            setState(2);
        } else {
            super.loadData();
        }
    }

    private void updateRankList(FilterableList<CommonBean> adList) {
        if (adapter == null || userList == null)
            return;

        adapter.replaceItems(userList);
        listView.setHasMore(userList.isMore());
        if (adList != null && !adList.isEmpty()) {
            headerView.showAd(commonBean, adList);
        }
        // Stored even when null or empty, so a later redraw from memory passes that same value; in
        // those cases showAd is not called and the header is left untouched.
        this.rankList = adList;
    }

    @Override
    protected int parseResponse(JSONObject jo, boolean isRefresh) {
        if (jo == null)
            return getState();

        PagedListParser<DuoUser> parser = new PagedListParser<>();
        FilterableList<DuoUser> parsedList = parser.parsePage(jo, "list", DuoUserParser.withFullInfo(false), null, null);

        // A missing page, a page number below loadCount, or no adapter yet returns the current
        // state unchanged and keeps userList as it was.
        if (parsedList == null || parsedList.getPage() < loadCount || adapter == null) {
            return getState();
        }

        // A further page is appended to the users already held; a refresh (LoadableFrg.refreshData
        // passes true) replaces them, so the adapter always gets the full list so far.
        if (isRefresh) {
            userList = parsedList;
        } else {
            userList.addAll(parsedList);
        }
        // Checked after merging, so an empty further page still returns 2 when earlier users are
        // held.
        if (userList == null || userList.size() == 0) {
            return 4;
        }

        FilterableList<CommonBean> headerList = null;
        // Ads are parsed only when the response has an "ad" key; otherwise updateRankList receives
        // null and keeps the current header.
        if (jo.has("ad")) {
            headerList = getDataFactory().parsePage(jo, "ad", CommonBeanParser.getInstance(), null, null);
        }
        updateRankList(headerList);
        return 2;
    }

    @Override
    protected void onViewReady(View contentView) {
        adapter = new UserRankAdapter(getHostActivity());
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow_btn:
                FeedItemActions.onFollowClick(adapter, v, listView, getHostActivity());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DuoUser user = adapter.getItem(position);
        if (user == null)
            return;
        // rootId falls back to 0 when there is no commonBean.
        PageJumpUtils.openUserHome(getHostActivity(), commonBean == null ? 0 : commonBean.rootId, user.getUid(), user.getName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_User_Follow(AccountEvents.StateInfo state) {
        // The followed user's uid arrives in the event's since field; every row with that uid is
        // redrawn, duplicates included.
        long followUid = state.getSince();
        for (int i = 0; i < adapter.getCount(); i++) {
            DuoUser user = adapter.getItem(i);
            if (user == null || user.getUid() != followUid)
                continue;
            listView.refreshItem(i);
        }
    }
}
