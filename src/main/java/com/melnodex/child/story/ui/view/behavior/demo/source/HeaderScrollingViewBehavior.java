package com.melnodex.child.story.ui.view.behavior.demo.source;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Behavior for a scrolling view laid out under a header. A match_parent child is measured tall
 * enough to fill the parent once the header has scrolled by its scroll range, and it is placed
 * directly below the header.
 */
public abstract class HeaderScrollingViewBehavior extends ViewOffsetBehavior<View> {

    public HeaderScrollingViewBehavior() {
    }

    public HeaderScrollingViewBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks the header among the views this child depends on, or null.
     */
    protected abstract View findFirstDependency(List<View> views);

    /**
     * How far the header can scroll away; by default its whole measured height.
     */
    protected int getScrollRange(final View v) {
        return v.getMeasuredHeight();
    }

    @Override
    public boolean onMeasureChild(final CoordinatorLayout parent, final View child,
                                  final int parentWidthMeasureSpec, final int widthUsed,
                                  final int parentHeightMeasureSpec, final int heightUsed) {
        // Returning false leaves every other child to the parent's own measuring.
        if (child.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            return false;
        }
        // Without a header the default measuring applies.
        final View header = findFirstDependency(parent.getDependencies(child));
        if (header == null) {
            return false;
        }
        // A spec can carry size 0, for example when unspecified; the parent's current height is
        // used then.
        int available = View.MeasureSpec.getSize(parentHeightMeasureSpec);
        if (available == 0) {
            available = parent.getHeight();
        }
        // For example, 1000 available, a 300 header and a 300 range give 1000, which fills the
        // parent once the header has scrolled away. A range of 200 gives 900.
        final int height = available - header.getMeasuredHeight() + getScrollRange(header);
        // EXACTLY makes the child take this height whatever its own content asks for.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightSpec, heightUsed);
        return true;
    }

    @Override
    protected void layoutChild(final CoordinatorLayout parent, final View child, final int layoutDirection) {
        // Without a header the child is laid out as the parent would lay it out.
        final View header = findFirstDependency(parent.getDependencies(child));
        if (header == null) {
            super.layoutChild(parent, child, layoutDirection);
            return;
        }
        final CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        final int left = parent.getPaddingLeft() + lp.leftMargin;
        // The child's top follows the header's current bottom. Its width and height come from the
        // measure pass.
        final int top = header.getBottom() + lp.topMargin;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
