// Stand-in for the flexbox layout library (com.google.android.flexbox): a RecyclerView layout manager that lays items in rows, wrapping to a new row when one is full.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int justifyContent = JustifyContent.FLEX_START;
    /**
     * Starts at FLEX_START, whereas the library's manager defaults to stretching items. This stub
     * has no stretch value, so each item keeps its measured height within its row.
     */
    private int alignItems = AlignItems.FLEX_START;
    private int flexWrap = FlexWrap.WRAP;

    public FlexboxLayoutManager(Context context) {
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    /**
     * Unlike the library's manager, which lays out only the visible rows and recycles the rest as
     * it scrolls, this lays out every item in one pass. With no scroll method overridden, it does
     * not scroll.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = outerWidth(child);
            if (!row.isEmpty() && flexWrap == FlexWrap.WRAP && rowWidth + w > width) {
                top += layoutRow(row, rowWidth, width, top);
                row.clear();
                rowWidth = 0;
            }
            row.add(child);
            rowWidth += w;
        }
        if (!row.isEmpty()) layoutRow(row, rowWidth, width, top);
    }

    /** Places one row; answers its height. */
    private int layoutRow(List<View> row, int rowWidth, int width, int top) {
        int height = 0;
        for (View v : row) height = Math.max(height, outerHeight(v));
        int free = Math.max(0, width - rowWidth);
        int left = getPaddingLeft() + (justifyContent == JustifyContent.CENTER ? free / 2
                : justifyContent == JustifyContent.FLEX_END ? free : 0);
        for (View v : row) {
            int h = outerHeight(v);
            int y = top + (alignItems == AlignItems.CENTER ? (height - h) / 2
                    : alignItems == AlignItems.FLEX_END ? height - h : 0);
            layoutDecoratedWithMargins(v, left, y, left + outerWidth(v), y + h);
            left += outerWidth(v);
        }
        return height;
    }

    private int outerWidth(View v) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        return getDecoratedMeasuredWidth(v) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View v) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        return getDecoratedMeasuredHeight(v) + lp.topMargin + lp.bottomMargin;
    }
}
