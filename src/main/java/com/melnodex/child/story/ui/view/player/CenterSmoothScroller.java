/*
 * Smooth-scrolls a RecyclerView so the target item ends up centered, moving at one fifth of
 * LinearSmoothScroller's default speed. Once the target view is laid out, onTargetFound measures
 * the gap between its center and the container's center along the scroll axis. It then replaces
 * the action with a decelerating scroll over that distance.
 */
package com.melnodex.child.story.ui.view.player;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class CenterSmoothScroller extends LinearSmoothScroller {


    public CenterSmoothScroller(Context context) {
        super(context);
    }

    /**
     * The result is positive when the child's center is past the container's center. For example,
     * a child starting at 700 with size 200 has its center at 800. With start-after-padding 0 and
     * total space 1000 the container center is 500, giving a distance of 300.
     */
    private int calculateDistanceToCenter(RecyclerView.LayoutManager layoutManager, View child,
                                          OrientationHelper helper) {

        final int childCenter = helper.getDecoratedStart(child)
                + (helper.getDecoratedMeasurement(child) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            // Without clip-to-padding the padding is ignored, and the center is half the end
            // coordinate.
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }


    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            return OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            return OrientationHelper.createHorizontalHelper(layoutManager);
        }
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // The base value is milliseconds per pixel, so multiplying it by 5 makes the scroll five
        // times slower.
        return super.calculateSpeedPerPixel(displayMetrics)*5;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        int distance = calculateDistanceToCenter(getLayoutManager(), targetView,
                getOrientationHelper(getLayoutManager()));
        final int time = calculateTimeForDeceleration(distance);
        // A zero distance gives zero time, and the action is then left unchanged.
        if (time > 0) {
            if (getLayoutManager().canScrollVertically()) {
                action.update(0, distance, time, mDecelerateInterpolator);
            } else {
                action.update(distance, 0, time, mDecelerateInterpolator);
            }
        }
    }

}
