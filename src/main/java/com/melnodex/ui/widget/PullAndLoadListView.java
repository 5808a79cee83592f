package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

/**
 * A list that asks for the next page when scrolled to its end (while it has more and loading
 * is enabled) and, when refreshable, asks for a refresh when pulled down at its top.
 */
public class PullAndLoadListView extends DuoListView {

    /**
     * Called once each time the list reaches its end while more pages can be loaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface LoadMoreListener extends OnLoadMoreListener {
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnLoadMoreListener loadMoreListener;
    private OnRefreshListener refreshListener;
    private boolean hasMore = false;
    private boolean loadMoreEnabled = true;
    private boolean loading = false;
    private boolean refreshable = false;
    private boolean refreshing = false;
    private float pullStartY = -1;

    public PullAndLoadListView(Context context) {
        super(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * A new answer about further pages also ends the pending load, so the next scroll to the end
     * may ask again.
     */
    public void setHasMore(boolean more) {
        hasMore = more;
        loading = false;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    /** The page asked for has arrived; the list may ask for the next one. */
    public void onLoadComplete() {
        loading = false;
    }

    /** The refresh asked for is done; the list may ask again. */
    public void onRefreshComplete(boolean success) {
        refreshing = false;
    }

    /** Rebinds the row at position (an adapter position) when it is on screen. */
    public void refreshItem(int position) {
        ListAdapter adapter = getAdapter();
        // Child index of the row: position 5 with 1 header while the first visible position is 3
        // gives child 3.
        int i = position + getHeaderViewsCount() - getFirstVisiblePosition();
        if (adapter != null && i >= 0 && i < getChildCount()) {
            adapter.getView(position + getHeaderViewsCount(), getChildAt(i), this);
        }
    }

    public void updateItem(int position) {
        refreshItem(position);
    }

    @Override
    protected void onListScroll(int first, int visible, int total) {
        // Fires when the last item is visible, e.g. first 10 + visible 5 >= total 15. An empty
        // list never asks.
        if (total > 0 && first + visible >= total && hasMore && loadMoreEnabled && !loading
                && loadMoreListener != null) {
            // Set before calling the listener so further scroll events cannot ask twice. It stays
            // set until onLoadComplete or setHasMore.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshable && refreshListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // -1 marks a press that did not start at the top; such a press can never
                    // trigger a refresh.
                    pullStartY = scrollY <= 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // 80 dp, e.g. 160 px at density 2.
                    float pullThreshold = 80 * getResources().getDisplayMetrics().density;
                    // refreshing stays true until onRefreshComplete, so a second pull meanwhile
                    // asks nothing.
                    if (pullStartY >= 0 && scrollY <= 0 && ev.getY() - pullStartY > pullThreshold && !refreshing) {
                        refreshing = true;
                        refreshListener.onRefresh();
                    }
                    pullStartY = -1;
                    break;
                default:
                    break;
            }
        }
        // Every event still goes to the list, so pulling never blocks normal scrolling.
        return super.onTouchEvent(ev);
    }
}
