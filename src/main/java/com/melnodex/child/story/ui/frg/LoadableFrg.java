/*
 * Base for pages that fetch JSON and show one of four views stacked in a shared layout: loading,
 * content, failed or empty. createContentView builds the views, and tryLoadData then calls
 * loadData, either at once or after the page becomes visible. Subclasses supply buildRequest and
 * parseResponse. Every answer passes through handleResponse, and its state hint goes through
 * setState, which after a first successful load lets only the content state through. isRequesting
 * keeps at most one request from requestPage or refreshData in flight.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache.CacheStore;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import com.melnodex.base.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;
import lib.core.ui.view.TextViewBinder;

import org.json.JSONObject;

public abstract class LoadableFrg extends BaseTitleFrg {
    protected final static String CONTENT_VIEW_ID_KEY = "content_view_id";

    /**
     * Values for state; showState makes the view matching it visible and hides the others it
     * holds.
     */
    protected final static int STATE_IDLE = 0;
    protected final static int STATE_LOADING = 1;
    protected final static int STATE_CONTENT = 2;
    protected final static int STATE_FAILED = 3;
    protected final static int STATE_EMPTY = 4;

    /**
     * Static, so one page size is shared by every subclass.
     */
    protected static int pageSize = 30;
    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refreshData();
        }
    };

    /**
     * Body of the latest request; when set, handleResponse drops answers whose body differs, so an
     * answer to an older request is ignored.
     */
    private String requestKey = null;
    /**
     * Set only by refreshData, to the request URL; a non-content parse deletes that entry from
     * HTTP_CACHE.
     */
    private String cacheKey = null;
    private RelativeLayout rootLayout = null;
    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;
    protected boolean hasLoadedData = false;

    protected boolean isPaused = false;
    protected boolean isRequesting = false;
    /**
     * Starts as loading, so the content view is added hidden until an answer arrives.
     */
    protected int state = STATE_LOADING;

    private boolean isViewCreated = false;
    /**
     * Set when the page becomes visible; it lets tryLoadData load even when auto-load with lazy
     * loading holds back the first load.
     */
    private boolean pendingLoad = false;

    protected int loadCount = 0;

    /**
     * Wraps the subclass content in the shared layout; its visibility matches the current state,
     * which is loading unless a state was set earlier.
     */
    private void addContentView() {
        contentView = createContentView2(rootLayout);
        rootLayout.addView(contentView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
    }

    /**
     * A view from createEmptyView replaces the one from the layout; with null, the layout's own
     * view stays. The same rule holds for the failed and loading views below.
     */
    private void addEmptyView() {
        View view = createEmptyView(rootLayout);
        if (view != null) {
            rootLayout.removeView(emptyView);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            emptyView = view;
        }
        emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    private void addFailedView() {
        View view = createFailedView(rootLayout);
        if (view != null) {
            rootLayout.removeView(failedView);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            failedView = view;
        }
        failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    private void addLoadingView() {
        View view = createLoadingView(rootLayout);
        if (view != null) {
            rootLayout.removeView(loadingView);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            loadingView = view;
        }
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores answers that arrive after the fragment is detached or its activity is finishing,
     * answers to a request other than the latest, and null results. A content hint marks data as
     * loaded and counts the load. Any other hint deletes the entry under cacheKey from HTTP_CACHE,
     * with errors ignored. Either way the hint is then applied through setState.
     */
    private void handleResponse(String requestKey, JSONObject result, boolean fromCache) {
        if (!this.isDetached() && getActivity() != null && !getActivity().isFinishing()) {
            if (!StringUtils.isEmpty(this.requestKey) && !this.requestKey.equals(requestKey)) {
                return;
            }

            if (result == null) {
                return;
            }
            int stateHint = parseResponse(result, fromCache);
            if (stateHint == STATE_CONTENT) {
                hasLoadedData = true;
                loadCount++;
            } else {
                try {
                    if (!StringUtils.isEmpty(cacheKey)) {
                        CacheStore.getInstance().delete("HTTP_CACHE", cacheKey);
                    }
                } catch (Exception e) {
                }
            }

            setState(stateHint);
        }
    }

    public static int getPageSize() {
        return pageSize;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    protected int getStartPage() {
        return 0;
    }

    protected boolean isAutoLoadEnabled() {
        return false;
    }

    protected boolean isLazyLoadAllowed() {
        return true;
    }

    /**
     * With the defaults, lazy loading allowed and auto-load off, load is true and data loads as
     * soon as the view exists. Only a subclass that allows lazy loading and turns auto-load on
     * waits for pendingLoad, which is set when the page becomes visible. Before the view is
     * created, nothing loads.
     */
    private void tryLoadData() {
        boolean load = false;
        if (!isLazyLoadAllowed() || !isAutoLoadEnabled()) {
            load = true;
        }
        if (isViewCreated && (load || pendingLoad)) {
            loadData();
        }
    }

    /**
     * Same request as loadData but with isPullToRefresh false, so a missing result in requestPage
     * does not switch back to the loading view.
     */
    protected void loadFirstPage() {
        RequestParams params = buildRequest(false);
        if (params != null) {
            requestPage(params, false);
        }

    }

    /**
     * Applies the state with no guard; setState is the guarded path used for answers.
     */
    protected void showState(int state) {
        this.state = state;

        if (loadingView != null) {
            loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }

        if (contentView != null) {
            contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    protected int getState() {
        return state;
    }

    /**
     * Requests the first page with isPullToRefresh true, so requestPage shows loading again when
     * no result comes and nothing has loaded yet.
     */
    protected void loadData() {
        RequestParams params = buildRequest(false);
        if (params != null) {
            requestPage(params, true);
        }
    }

    /**
     * Pull-down reload through buildRequest(true), used by the reload and refresh buttons. The
     * answer is passed with fromCache true. cacheKey is set to the request URL, so a non-content
     * parse deletes that entry. Busy state or null params end the call before anything is set.
     */
    protected void refreshData() {
        final RequestParams params = buildRequest(true);
        if (isRequesting || params == null) {
            return;
        }
        isRequesting = true;
        requestKey = params.getRequestBody();
        cacheKey = params.getUrl();

        RequestFactory.newJsonEntityRequest().execute(params,
                null,
                false,
                new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        isRequesting = false;
                        handleResponse(params.getRequestBody(), result, true);
                    }

                    @Override
                    public void onNoResult() {
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        isRequesting = false;
                        onLoadFailed(error, true);
                    }
                });
    }

    /**
     * Does nothing while another request runs. Both result callbacks route through handleResponse
     * with fromCache false. On error, the failed view is shown only if nothing has loaded yet, and
     * onLoadFailed always gets isRefresh false.
     */
    protected void requestPage(final RequestParams params, final boolean isPullToRefresh) {
        if (isRequesting || params == null) {
            return;
        }
        isRequesting = true;
        requestKey = params.getRequestBody();

        RequestFactory.newJsonEntityRequest().execute(params, new RequestCallbacks.SimpleCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        isRequesting = false;
                        handleResponse(params.getRequestBody(), result, false);
                    }
                },
                true,
                new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        isRequesting = false;
                        handleResponse(params.getRequestBody(), result, false);
                    }

                    @Override
                    public void onNoResult() {
                        if (isPullToRefresh && !hasLoadedData) {
                            setState(STATE_LOADING);
                        }
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        isRequesting = false;

                        if (!hasLoadedData) {
                            setState(STATE_FAILED);
                        }
                        onLoadFailed(error, false);
                    }
                }

        );
    }

    /**
     * The state for an answer that brings nothing to show: the content stays while earlier pages
     * are shown, otherwise the page is empty.
     */
    protected int emptyState() {
        return loadCount > 0 ? STATE_CONTENT : STATE_EMPTY;
    }

    /**
     * Maps a list answer to a state. Null gives failed, and an empty list gives empty and leaves
     * the adapter as it was. Otherwise the adapter's items are replaced and the state is content.
     */
    protected final <T> int applyListState(BaseListAdapter<T> adapter, FilterableList<T> items) {
        if (items == null) {
            return STATE_FAILED;
        }

        if (items.size() == 0) {
            return STATE_EMPTY;
        }

        adapter.replaceItems(items);
        return STATE_CONTENT;
    }

    protected void onLoadFailed(ApiError error, boolean isRefresh) {
    }

    /**
     * After the first successful load only STATE_CONTENT gets through, so a later failure or empty
     * answer leaves the shown data on screen.
     */
    protected void setState(int state4show) {
        if (hasLoadedData && state4show != STATE_CONTENT) {
            return;
        }
        showState(state4show);
    }

    /** The page's content; pages written against the former name build it in createView. */
    protected View createContentView2(ViewGroup bodyView) {
        return createView(bodyView);
    }

    /*
     * The page API under its former names: createView builds the content, the header's right
     * button is the play-mode view (shown by showPlayMode, a tap opens recording) and the left
     * one goes back through onBack.
     */
    protected DuoImageView playModeView;

    protected View createView(ViewGroup container) {
        return null;
    }

    protected void showPlayMode() {
    }

    protected void openRecord() {
    }

    protected void onBack() {
        super.onLeftButtonClick();
    }

    @Override
    protected void onRightButtonReady() {
        playModeView = rightButton;
        showPlayMode();
    }

    @Override
    protected void onRightButtonClick() {
        openRecord();
    }

    @Override
    protected void onLeftButtonClick() {
        onBack();
    }

    /**
     * Subclasses read the answer and return the state to show. The base returns loading, which is
     * not content, so handleResponse deletes the cached entry.
     */
    protected int parseResponse(JSONObject jsonResult, boolean isFromCache) {
        return STATE_LOADING;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Final, so every subclass gets the same frame: the stock failed, loading and empty views come
     * from loadable_fragment, and both the reload and refresh buttons call refreshData. Views are
     * added content first, then failed, loading and empty, so in the RelativeLayout later ones sit
     * above the content. isViewCreated is set only after all are added, just before the first
     * tryLoadData.
     */
    @Override
    public final View createContentView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.loadable_fragment, container, false);
        failedView = root.findViewById(R.id.load_failed_layout);
        loadingView = root.findViewById(R.id.loading_layout);
        emptyView = root.findViewById(R.id.empty_data_layout);
        rootLayout = (RelativeLayout) root.findViewById(R.id.main_layout);
        TextViewBinder.bindClick(root, R.id.btn_reload, reloadListener);
        TextViewBinder.bindClick(root, R.id.btn_refresh, reloadListener);
        TextViewBinder.bindText(root, R.id.empty_tv, getEmptyText());

        addContentView();
        addFailedView();
        addLoadingView();
        addEmptyView();

        isViewCreated = true;
        tryLoadData();

        return root;
    }

    /**
     * Visibility may arrive before or after view creation. pendingLoad remembers it, so
     * tryLoadData here or in createContentView loads once both hold. Only lazy-loading pages
     * record it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isLazyLoadAllowed()) {
            pendingLoad = true;
            tryLoadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Subclasses return the request for a page; the default null makes loadData, loadFirstPage and
     * refreshData do nothing.
     */
    protected RequestParams buildRequest(boolean isPullDown) {
        return null;
    }

    protected View createEmptyView(ViewGroup root) {
        return null;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    protected View createFailedView(ViewGroup root) {
        return null;
    }

    protected View createLoadingView(ViewGroup root) {
        return null;
    }
}
