/*
 * Drives a list panel of one album's videos. show resets the list and calls onLoadMore, which asks
 * for the page numbered by the list's current page. That number starts at 0 and is then set from
 * each parsed answer. onRemoteResult appends each page and takes its page number and has-more
 * flag. Only the latest request is kept. A click copies the loaded videos, with their paging
 * state, into a new queue for the player.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.DuoHttpRequest;
import com.melnodex.child.story.base.network.HttpCallbacks;
import com.melnodex.child.story.base.network.NetworkClient;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser.BeanCreator;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.media.player.PlayerManager;
import com.melnodex.child.story.ui.tablet.adapter.ContentAdapter;

import org.json.JSONObject;

/**
 * The "more videos" panel, built from its stub the first time it is shown: it lists the videos of
 * a video album page by page, and a tapped video plays in the video player with the album's
 * videos as its queue (the panel closes).
 */
class MoreVideoController implements ContentAdapter.OnItemClickListener,
        HttpCallbacks.RemoteListener<JSONObject>, HttpCallbacks.ErrorListener {
    private final ViewStub stub;
    private final Activity activity;
    private final DuoList<CommonBean> videos = new DuoList<>();
    private RecyclerView panel;
    private ContentAdapter adapter;
    private CommonBean album;
    private DuoHttpRequest request;

    MoreVideoController(ViewStub stub, Activity activity) {
        this.stub = stub;
        this.activity = activity;
    }

    void show(CommonBean bean) {
        // A stub can be inflated only once, so the panel, its layout manager and its adapter are
        // built on the first call and reused afterwards.
        if (panel == null) {
            panel = (RecyclerView) stub.inflate();
            panel.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new ContentAdapter(videos, activity, 3);
            adapter.setOnItemClickListener(this);
            panel.setAdapter(adapter);
        }
        // Clearing the videos and the page counter keeps a previous album's items and page from
        // mixing into this one. setNoMore(false) turns load-more back on if an earlier last page
        // had switched it off.
        album = bean;
        videos.clear();
        videos.setCurPage(0);
        adapter.setNoMore(false);
        adapter.notifyDataSetChanged();
        panel.setVisibility(View.VISIBLE);
        onLoadMore();
    }

    @Override
    public void onItemClick(int position) {
        // Positions outside the loaded list are ignored.
        if (position < 0 || position >= videos.size()) {
            return;
        }
        // The queue is a new list holding the same items and this list's page and has-more values,
        // so later loads here do not change it.
        FilterableList<CommonBean> items = new FilterableList<>();
        items.setMore(videos.HasMore());
        items.setPage(videos.getCurPage());
        items.addAll(videos);
        panel.setVisibility(View.GONE);
        PlayerManager.getInstance().playList(activity, album, items, position);
    }

    @Override
    public void onLoadMore() {
        // A pending request is cancelled before the next one starts, so only one request is in
        // flight at a time.
        if (request != null) {
            request.CancelRequest();
        }
        request = NetworkClient.getRequest();
        request.asyncGet(NetworkConfig.getCartoonList(videos.getCurPage(), "" + album.resourceId), this, this);
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        // Parses the answer's "list" array into one page. The page's own page number and has-more
        // flag become the list's own.
        DuoList<CommonBean> page = new JsonListParser<CommonBean>().parse(data, "list", BeanCreator.getInstance(), null, null);
        videos.addAll(page);
        videos.setCurPage(page.getCurPage());
        videos.setHasMore(page.HasMore());
        adapter.notifyDataSetChanged();
        adapter.loadComplete();
        // When the page says there is no more, load-more is switched off, so the adapter stops
        // asking.
        adapter.setNoMore(!page.HasMore());
    }

    @Override
    public void onError(HttpResult result) {
        // A failed page only ends the loading state. The videos and the page counter stay as they
        // were, so the next load-more asks for the same page again.
        adapter.loadComplete();
    }
}
