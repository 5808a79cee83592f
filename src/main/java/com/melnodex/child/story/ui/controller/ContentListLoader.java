/*
 * Fetches a paged content list as the user scrolls and hands each new page to the player and to
 * registered listeners. setup seeds the page counter, page size, anchor and more-flag, and
 * onScrolled calls loadNextPage, which builds request parameters for startRequest. Both success
 * callbacks clear the loading flag and pass the JSON through handleResponse and parseList to
 * notifyListeners, which advances the page counter. reset detaches listeners and marks the loader
 * cancelled, so replies are dropped until setup runs again.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;

import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContentListLoader {

    /**
     * Single shared loader, created lazily by getInstance on first use.
     */
    private static ContentListLoader instance = null;

    public interface PageListener {
        public void onDataLoaded(FilterableList<CommonBean> list);
    }

    public ArrayList<PageListener> listeners;
    /**
     * Set by startRequest and cleared by the success and error callbacks; while it is set,
     * startRequest and onScrolled start nothing, so a second request is not sent while one is
     * pending.
     */
    protected boolean loading = false;
    /**
     * Request body of the last request sent; handleResponse compares it with the body of the
     * request each reply belongs to.
     */
    private String requestKey = null;
    /**
     * Set by reset and cleared by setup; while true, handleResponse discards every reply.
     */
    private boolean cancelled = false;

    private int scrollPosition = 0;
    private CommonBean anchor;
    /**
     * Number of the next page to request; only notifyListeners increments it, after a page has
     * been delivered.
     */
    private int page;
    private int pageSize;
    private boolean hasMore;

    private void handleResponse(String whichRequest, JSONObject values) {
        if (cancelled) {
            return;
        }
        // Answers for any request other than the last one sent are ignored; a cleared key accepts
        // nothing.
        if (this.requestKey == null || !this.requestKey.equals(whichRequest)) {
            return;
        }
        if (null == values) {
            return;
        }
        parseList(values);
    }


    public static ContentListLoader getInstance() {

        if (instance == null) {
            instance = new ContentListLoader();
        }

        return instance;
    }

    /**
     * Parses the "list" array into a page and stops without notifying when the list is missing or
     * empty, or when its page number is below the counter: with the counter at 4, a late reply for
     * page 3 is ignored.
     */
    private void parseList(JSONObject json){
        FilterableList<CommonBean> filterableList = null;
        if(json.has("list")){
            filterableList = new PagedListParser<CommonBean>().parsePage(json, "list", CommonBeanParser.getInstance(), null, null);
        }
        if (null == filterableList || filterableList.size() == 0) {
            return;
        }
        if (filterableList.getPage() < this.page) {
            return;
        }
        notifyListeners(filterableList);
    }

    private void startRequest(final RequestParams params) {
        if (loading || params == null) {
            return;
        }
        loading = true;
        this.requestKey = params.getRequestBody();
        RequestFactory.newJsonObjectRequest().execute(params, new RequestCallbacks.SimpleCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                loading = false;
                handleResponse(params.getRequestBody(), result);
            }
        }, true, new RequestCallbacks.RemoteCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                loading = false;
                handleResponse(params.getRequestBody(), result);
            }

            @Override
            public void onNoResult() {

            }

            }, new RequestCallbacks.ErrorCallback() {
                @Override
                public void onError(ApiError error) {
                    loading = false;
                }
            });
    }

    public void addListener(PageListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
        }
    }

    public void removeListener(PageListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void loadNextPage() {
        // Without an anchor the request uses 0 in place of a resource id.
        final int opid = anchor == null ? 0 : anchor.resourceId;
        RequestParams params = BabyApi.listRequest(opid, page, pageSize);
        startRequest(params);
    }

    protected void notifyListeners(FilterableList<CommonBean> list) {
        // The page joins the player's queue before listeners see it, and hasMore takes the reply's
        // more-flag, which stops onScrolled from loading after the last page.
        PlayerLocator.getPlayer().appendList(list);
        hasMore = list.isMore();
        if (null != listeners && listeners.size() > 0) {
            for (PageListener l : listeners) {
                l.onDataLoaded(list);
            }
        }
        // Because the counter moves only here, an empty, stale or failed reply leaves it unchanged
        // and the same page is requested next time.
        page++;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setup(int page, int pageSize, CommonBean anchor, int scrollPosition, boolean hasMore) {
        this.page = page;
        this.pageSize = pageSize;
        this.anchor = anchor;
        this.scrollPosition = scrollPosition;
        this.cancelled = false;
        this.hasMore = hasMore;
    }

    public void onScrolled(int lastVisible, int itemCount) {
        this.scrollPosition = lastVisible;
        // Loads once the last visible index is within three items of the end: with 20 items,
        // lastVisible 17 gives 21 > 20 and triggers a load, while 16 gives 20 and does not.
        if (hasMore && (lastVisible + 4 > itemCount) && !loading) {
            loadNextPage();
        }
    }

    /**
     * page, pageSize and anchor survive a reset; because cancelled stays true, any reply is
     * discarded until setup is called.
     */
    public void reset() {
        listeners = null;
        loading = false;
        requestKey = null;
        cancelled = true;
        scrollPosition = 0;
        hasMore = false;
    }
}
