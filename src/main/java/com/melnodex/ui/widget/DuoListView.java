package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports how far its content is scrolled. scrollX holds the first visible
 * position and scrollY how many pixels the content has moved up past the list's top padding
 * (0 at the top).
 */
public class DuoListView extends ListView {

    public interface OnScrollChangedListener {
        void onScrollChanged(DuoListView lv, int first, int top, int oldFirst, int oldTop);
    }

    protected int scrollX = 0;
    protected int scrollY = 0;

    private OnScrollChangedListener scrollChangedListener;
    private AbsListView.OnScrollListener extScrollListener;
    private int oldFirst = 0;
    private int oldTop = 0;

    public DuoListView(Context context) {
        super(context);
        init();
    }

    public DuoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DuoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Takes the list's own scroll-listener slot. Others are chained in through
        // setOnExtScrollListener. Calling setOnScrollListener would replace this and stop the
        // scroll tracking.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (extScrollListener != null) {
                    extScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                View child = getChildAt(0);
                // With no children, both top and scrollY are 0.
                int top = child == null ? 0 : child.getTop();
                scrollX = first;
                // Exact only while every row is as tall as the first visible one. first 3, row
                // height 100, padding 10 and child top -20 give 300 + 10 + 20 = 330.
                scrollY = child == null ? 0 : first * child.getHeight() + getPaddingTop() - top;
                // Fires only when the first position or its top moved. The old values are updated
                // afterwards, so the listener gets both.
                if (scrollChangedListener != null && (first != oldFirst || top != oldTop)) {
                    scrollChangedListener.onScrollChanged(DuoListView.this, first, top, oldFirst, oldTop);
                }
                oldFirst = first;
                oldTop = top;
                onListScroll(first, visible, total);
                if (extScrollListener != null) {
                    extScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    /** Called on every scroll, before the other scroll listener. */
    protected void onListScroll(int first, int visible, int total) {
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    /** The scroll listener that is told of every scroll after this list's own handling. */
    public void setOnExtScrollListener(AbsListView.OnScrollListener listener) {
        extScrollListener = listener;
    }
}
