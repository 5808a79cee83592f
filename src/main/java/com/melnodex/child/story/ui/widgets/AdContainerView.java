/*
 * Layout that can limit which touches reach its children to a set of rectangles. With no regions
 * registered, touches pass through normally. Once any region is added, dispatchTouchEvent swallows
 * touches outside every region, so they never reach the children. Regions accumulate until
 * clearRegions is called.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class AdContainerView extends RelativeLayout {
    /**
     * Rectangles in this view's coordinates; a point on any edge counts as inside.
     */
    private List<TouchRegion> regions = new ArrayList<>();

    public AdContainerView(Context context) {
        super(context);
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isInsideRegions(float x, float y) {
        if (CollectionUtil.isEmpty(regions)) {
            // An empty region list means no restriction.
            return true;
        }
        for (TouchRegion region : regions) {
            if (x >= region.left && x <= region.right && y >= region.top && y <= region.bottom) {
                return true;
            }
        }
        return false;
    }

    public void addRegion(int left, int top, int right, int bottom) {
        addRegionEntry(new TouchRegion(left, top, right, bottom));
    }

    /**
     * Copies the child's current layout bounds, so it should be called after layout; a later move
     * of the view is not tracked.
     */
    public void addViewRegion(View view) {
        if (view == null) {
            return;
        }
        addRegion(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    public void addRegionEntry(TouchRegion region) {
        regions.add(region);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.d("TAG", "dispatchTouchEvent: " + ev.getAction() + " x:" + ev.getX() + " y:" + ev.getY());
        if (CollectionUtil.isEmpty(regions)) {
            return super.dispatchTouchEvent(ev);
        }
        if (isInsideRegions(ev.getX(), ev.getY())) {
            return super.dispatchTouchEvent(ev);
        }
        // Returning true marks the event as consumed, so neither the children nor the normal
        // dispatch handle it.
        return true;
    }

    public void clearRegions() {
        regions.clear();
    }

    private class TouchRegion {
        private int left;
        private int right;
        private int top;
        private int bottom;

        public TouchRegion(int left, int top, int right, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
