/*
 * Abstract base for recycler lists that scroll together with an outer container, passing their
 * scroll offsets out and taking scroll commands in. Subclasses supply the adapter through
 * createAdapter and may replace the layout manager; this class wires the view, a load-more scroll
 * listener and a linkage listener. An outer controller registers through setItemListener and calls
 * onDataLoaded, onTabSelected, onPageSelected and onItemRemoved. Values from onDataLoaded and
 * onItemRemoved only reach the view if they arrive before createContentView2 runs. The first
 * scroll event with dy 0 is held back, so the initial layout is not reported outward.
 */
package com.melnodex.child.story.ui.frg.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBeanList;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.frg.ListControlCallback;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import java.util.List;

/**
 * 带滑动控制的frg，负责和外层联动
 */
public abstract class UserScrollSubFrg extends LoadableFrg implements ListControlCallback {
    protected DuoRecycleView recyclerView;
    protected BaseRecyclerAdapter adapter;

    private List<CommonBeanList> items;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Last visible adapter position, updated in onScrolled and read when scrolling stops to decide
     * whether to load more.
     */
    private int lastVisiblePosition;
    private int[] lastVisiblePositions;

    private ItemListener scrollCallback;

    /**
     * Load-more tracker: when scrolling comes to rest with at least one child shown and the last
     * visible position at or past the last item, the next page is requested. With 20 items,
     * stopping with position 19 visible triggers a load.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int childCount = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();
            if (childCount > 0
                    && scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition >= itemCount - 1) {
                loadFirstPage();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // A staggered grid reports one last position per span, so the largest is used; a
            // linear manager counts only fully visible items, so a partly shown last row does not
            // trigger a load.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Sized once to the span count and reused on every scroll.
                if (lastVisiblePositions == null) {
                    lastVisiblePositions = new int[staggeredLayoutManager.getSpanCount()];
                }
                staggeredLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);
                lastVisiblePosition = findMax(lastVisiblePositions);
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            }
        }

        private int findMax(int[] lastPositions) {
            int max = lastPositions[0];
            for (int value : lastPositions) {
                if (value > max) {
                    max = value;
                }
            }
            return max;
        }
    };


    /**
     * Stays true until the first onScrolled with dy 0; while true, onPageSelected ignores scroll
     * commands, and that first event is not forwarded.
     */
    private boolean skipFirstScroll = true;

    /**
     * Height that onTabSelected stores when the list is unscrolled and has no items, instead of
     * scrolling.
     */
    protected int pendingScrollY = 0;

    private int overHeight;

    @Override
    public void onTabSelected(int height) {
        //  加载处理完数据之后才接受滑动指令
        if (recyclerView == null || recyclerView.getViewScrollY() == 0) {
            if (adapter == null || adapter.getItemCount() == 0) {
                // 没有数据时先记下滚动距离
                pendingScrollY = height;
                return;
            }
        }
        if (recyclerView != null) {
            if (recyclerView.getViewScrollY() >= height) {
                int dy = (recyclerView.getViewScrollY() - height) * -1;
                recyclerView.scrollBy(0, dy);
            } else {
                recyclerView.scrollBy(0, height);
            }
        }
    }


    @Override
    public void onPageSelected(int height) {
        if (skipFirstScroll) {
            // 第一页不自动调用高度
        } else {
            if (recyclerView != null) {
                recyclerView.scrollBy(0, height);
            }
        }

    }

    /**
     * Only stored here; it is applied to the view in createContentView2, so it must arrive before
     * the view is built.
     */
    @Override
    public void onDataLoaded(int overHeight) {
        this.overHeight = overHeight;
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.common_recyclerview_frg, container, false);
        recyclerView = findView(view, R.id.content_lv);
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // The base createAdapter returns null; subclasses override it. columnCount and spacing
        // come from the fields as set at this point.
        adapter = createAdapter(recyclerView, columnCount, spacing);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        if (overHeight > 0) {
            recyclerView.setScrollOverHeight(overHeight);
        }
        // A separate listener on DuoRecycleView passes each scroll, with the view's total scrollY,
        // to the outer callback, except for the first event with dy 0.
        recyclerView.setListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (skipFirstScroll && dy == 0) {
                    skipFirstScroll = false;
                } else {
                    if (scrollCallback != null) {
                        scrollCallback.onItemEvent(UserScrollSubFrg.this, 0,
                                UserScrollSubFrg.this.recyclerView.getViewScrollY(), dx, dy);
                    }
                }
            }
        });
        return view;
    }

    protected BaseRecyclerAdapter createAdapter(DuoRecycleView recycleView, int columnCount, int spacing) {
        return null;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setItemPrefetchEnabled(false);
        return layoutManager;
    }

    /**
     * Detaches only the load-more tracker; the linkage listener set through setListener stays
     * attached.
     */
    protected void removeScrollTracker() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void setItemListener(ItemListener callback) {
        scrollCallback = callback;
    }


    protected int columnCount = 0;
    protected int spacing = 0;

    @Override
    public void onItemRemoved(int count) {
        this.columnCount = count;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return true;
    }
}
