/*
 * RecyclerView that asks a LoadMoreListener for more data when scrolling stops with the last item
 * fully visible. The check runs only when scrolling settles to idle and only with a
 * LinearLayoutManager, and the listener's hasMore gates each onLoadMore call. bindLoadMore
 * registers the listener and, given an activity and an adapter, attaches a footer view inflated
 * from a layout.
 */
package com.melnodex.child.story.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;

/**
 * 滚动到底部时加载更多数据的RecyclerView
 */
public class MoreRecyclerView extends RecyclerView {

    public MoreRecyclerView(@NonNull Context context) {
        super(context);
        initScrollListener();
    }

    public MoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public MoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    public interface LoadMoreListener {
        /**
         * 滚动到底部时回调
         */
        void onLoadMore();

        /**
         * 是否包含更多数据
         */
        boolean hasMore();
    }

    private LoadMoreListener loadMoreListener;

    private void initScrollListener() {
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (loadMoreListener == null) {
                    return;
                }
                // Only settling to idle triggers the check, so one fling leads to at most one
                // onLoadMore.
                if (newState != SCROLL_STATE_IDLE) {
                    return;
                }
                LayoutManager mgr = getLayoutManager();
                if (mgr instanceof LinearLayoutManager) {
                    int visibleCount = mgr.getChildCount();
                    int totalCount = mgr.getItemCount();
                    // With no laid-out children there is nothing to check; this also skips an
                    // empty list.
                    if (visibleCount <= 0) {
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && (((LinearLayoutManager) mgr).findLastCompletelyVisibleItemPosition() >= totalCount - 1)) {
                        // Each idle settle at the bottom calls onLoadMore again while hasMore is
                        // true, so the listener must report when data runs out.
                        if (loadMoreListener.hasMore()) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    public void bindLoadMore(LoadMoreListener listener, Activity mCtx, BaseListAdapter2 adapter) {
        // The listener is set even when the footer cannot be attached.
        loadMoreListener = listener;
        if (mCtx == null || adapter == null) {
            return;
        }
        // Inflated without attaching to this view; the adapter adds it as its footer.
        View moreView = LayoutInflater.from(mCtx).inflate(R.layout.list_more_data, this, false);
        adapter.setFooterView(moreView);
    }
}
