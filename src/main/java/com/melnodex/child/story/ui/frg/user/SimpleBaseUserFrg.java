/*
 * Base for user-profile list fragments. It builds a recycler view with an adapter and layout
 * manager chosen by the subclass, and asks for more data when scrolling stops at the last item
 * while hasMore is true. switchUser records a new user id, clears data through the subclass's
 * resetData and reloads. It does nothing when the id is unchanged and the adapter already has
 * items.
 */
package com.melnodex.child.story.ui.frg.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.BaseRecyclerAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

public abstract class SimpleBaseUserFrg extends LoadableFrg {
    /**
     * Subclasses clear it when no pages remain, which stops scroll-triggered loads.
     */
    public boolean hasMore = true;
    protected DuoRecycleView recycleView;
    protected BaseRecyclerAdapter listAdapter;
    protected long userId;

    @Override
    protected View createContentView2(ViewGroup parent) {
        View retView = getInflater().inflate(R.layout.common_recyclerview_frg, parent, false);
        recycleView = (DuoRecycleView) findView(retView, R.id.content_lv);
        recycleView.setLayoutManager(createLayoutManager());
        listAdapter = createAdapter(recycleView);
        recycleView.setAdapter(listAdapter);
        recycleView.setHasFixedSize(true);
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The visible-count check keeps an empty list from loading. The position check
                // passes only at the end: with 20 items, the last position must be 19.
                int visibleItemCount = recycleView.getLayoutManager().getChildCount();
                int totalItemCount = recycleView.getLayoutManager().getItemCount();
                // load more once the list has settled on its last item
                if (visibleItemCount > 0
                        && newState == RecyclerView.SCROLL_STATE_IDLE
                        && findLastVisiblePosition() >= totalItemCount - 1) {
                    if (hasMore) {
                        loadFirstPage();
                    }
                }
            }

            // Reused buffer for the staggered grid's per-span last positions, sized once to the
            // span count.
            private int[] lastPositions;

            // Linear managers count only completely visible items, so a partly shown last row does
            // not trigger a load; other manager types give 0.
            private int findLastVisiblePosition() {
                int lastVisibleItemPosition = 0;
                RecyclerView.LayoutManager lm = recycleView.getLayoutManager();
                if (lm instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;
                    if (lastPositions == null) {
                        lastPositions = new int[slm.getSpanCount()];
                    }
                    slm.findLastVisibleItemPositions(lastPositions);
                    lastVisibleItemPosition = findMaxPosition(lastPositions);
                } else if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    lastVisibleItemPosition = llm.findLastCompletelyVisibleItemPosition();
                }
                return lastVisibleItemPosition;
            }

            // Returns the largest per-span position; for example, spans ending at 7 and 8 give 8.
            private int findMaxPosition(int[] lastPositions) {
                int max = lastPositions[0];
                for (int value : lastPositions) {
                    if (value > max) {
                        max = value;
                    }
                }
                return max;
            }
        });
        return retView;
    }

    public abstract void resetData();

    protected abstract BaseRecyclerAdapter createAdapter(DuoRecycleView recycleView);

    public void switchUser(long userId) {
        if (this.userId == userId && listAdapter != null && !listAdapter.isEmpty()) {
            return;
        }

        // The id is stored before resetData and loadData so the new request uses it.
        this.userId = userId;
        resetData();
        loadData();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getHostActivity());
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    @Override
    protected boolean isLazyLoadAllowed() {
        return false;
    }
}
