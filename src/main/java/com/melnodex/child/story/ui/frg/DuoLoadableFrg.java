/*
 * Wraps a subclass's content view in a layout that also holds loading, load-failed and empty
 * views, and shows the one matching loadState. createContentView builds the layout, lets
 * subclasses replace the three status views, and calls onLoadData once the view exists. With lazy
 * loading it also waits until setUserVisibleHint reports the fragment visible. setLoadState
 * switches views and may run before the view exists; the stored state is applied when the views
 * are set up.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import lib.core.ui.view.TextViewBinder;

import org.json.JSONObject;

/**
 * 可加载数据的Fragment
 */
public abstract class DuoLoadableFrg extends BaseTitleFrg {
    protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";
    /**
     * Shared by the reload and refresh buttons wired up in createContentView.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retryLoad();
        }
    };
    private RelativeLayout mainLayout = null;
    private View customView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;
    //status
    protected final static int STATE_NONE = 0;
    protected final static int STATE_LOADING = 1;
    protected final static int STATE_CONTENT = 2;
    protected final static int STATE_FAILED = 3;
    protected final static int STATE_EMPTY = 4;
    protected boolean forceRefresh = false;
    protected boolean isLazy = false;
    /**
     * Starts as STATE_LOADING, so the loading view is what appears first.
     */
    protected int loadState = STATE_LOADING;
    private boolean viewCreated = false;
    private boolean userVisible = false;

    private void initEmptyView() {
        // A non-null result replaces the default layout at full size. Either way, visibility is
        // then set from the current loadState; the same pattern applies to the failed and loading
        // views.
        View emptyLayout = createEmptyView();
        if (emptyLayout != null) {
            mainLayout.removeView(emptyView);
            mainLayout.addView(emptyLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView = emptyLayout;
        }
        emptyView.setVisibility(loadState == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    private void initFailedView() {
        View noNetworkView = createFailedView();
        if (noNetworkView != null) {
            mainLayout.removeView(failedView);
            mainLayout.addView(noNetworkView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            failedView = noNetworkView;
        }
        failedView.setVisibility(loadState == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    private void initLoadingView() {
        View loadingLayout = createLoadingView();
        if (loadingLayout != null) {
            mainLayout.removeView(loadingView);
            mainLayout.addView(loadingLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = loadingLayout;
        }
        loadingView.setVisibility(loadState == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    private void tryLoadDataIfReady() {
        // Loads once the view exists and, for lazy fragments, once the user has seen it.
        // userVisible is never reset, so each later true visibility hint calls onLoadData again.
        boolean lazy = isLazyLoad();
        boolean visibleCompat = !lazy || this.userVisible;
        if (!this.viewCreated || !visibleCompat) {
            return;
        }
        onLoadData();
    }

    private void initCustomView() {
        // The subclass content fills mainLayout and is visible only in STATE_CONTENT.
        this.customView = createCustomView(this.mainLayout);
        this.customView.setVisibility(loadState == STATE_CONTENT ? View.VISIBLE : View.GONE);
        this.mainLayout.addView(this.customView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    protected boolean isLazyLoad() {
        return false;
    }

    /**
     * 启动数据加载，视图就绪或点击重试时调用
     */
    protected void onLoadData() {

    }

    protected int getLoadState() {
        return loadState;
    }

    /**
     * 加载失败时显示，返回null时使用默认布局
     */
    protected View createFailedView() {
        return null;
    }

    /**
     * 加载中显示，返回null时使用默认布局
     */
    protected View createLoadingView() {
        return null;
    }

    /**
     * 没有任何数据时显示
     */
    protected View createEmptyView() {
        return null;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    protected void retryLoad() {
        // Clears forceRefresh, shows the loading view, then starts loading again.
        forceRefresh = false;
        setLoadState(STATE_LOADING);
        onLoadData();
    }

    protected int parseStatus(JSONObject json) {
        // The default ignores the json and returns STATE_LOADING.
        return STATE_LOADING;
    }

    /**
     * Returns a state without applying it. A null list gives STATE_FAILED and an empty list
     * STATE_EMPTY; otherwise the adapter's items are replaced and STATE_CONTENT is returned.
     */
    protected final <T> int bindList(BaseListAdapter<T> mAdapter, FilterableList<T> list) {
        if (list == null) {
            return STATE_FAILED;
        }

        if (list.size() == 0) {
            return STATE_EMPTY;
        }
        mAdapter.replaceItems(list);
        return STATE_CONTENT;
    }

    protected void setLoadState(int state) {
        // The null checks let this run before createContentView. For example, an early
        // setLoadState(STATE_EMPTY) stores 4, and initEmptyView later makes the empty view
        // visible.
        loadState = state;
        if (loadingView != null) {
            loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (customView != null) {
            customView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract View createCustomView(ViewGroup inflater);

    @Override
    public final View createContentView(ViewGroup inflater) {
        View view = getInflater().inflate(R.layout.loadable_fragment, inflater, false);
        failedView = view.findViewById(R.id.load_failed_layout);
        loadingView = view.findViewById(R.id.loading_layout);
        emptyView = view.findViewById(R.id.empty_data_layout);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        TextViewBinder.setClickListener(view, R.id.btn_reload, retryListener);
        TextViewBinder.setClickListener(view, R.id.btn_refresh, retryListener);
        TextViewBinder.setText(view, R.id.empty_tv, getEmptyText());

        initCustomView();
        initFailedView();
        initLoadingView();
        initEmptyView();
        viewCreated = true;
        tryLoadDataIfReady();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a true hint is recorded, and it is set before tryLoadDataIfReady reads it.
        if (isVisibleToUser) {
            userVisible = true;
            tryLoadDataIfReady();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
