/*
 * A ViewPager whose page scroll animation can be lengthened or shortened, and whose touch handlers
 * return false when the base class throws IllegalArgumentException. Both constructors install a
 * DurationScroller into the pager through reflection. After that, each scroll the pager starts has
 * its duration multiplied by the stored factor, which setScrollDurationFactor changes on the
 * installed scroller.
 */
package com.melnodex.child.story.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixViewPager extends ViewPager {
    public FixViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    public FixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }


    /**
     * An IllegalArgumentException from the base handler is reported as the event not being
     * intercepted, so the gesture stays with the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * An IllegalArgumentException here is reported as the event not being consumed, instead of
     * propagating out of touch dispatch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    public class DurationScroller extends Scroller {

        private double durationFactor = 1.0D;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDurationFactor(double durationFactor) {
            this.durationFactor = durationFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: with factor 3.0, a requested 250 ms scroll runs 750 ms. The product is
            // truncated toward zero by the int cast, so 0.5 times 333 gives 166.
            super.startScroll(startX, startY, dx, dy, (int) ((double) duration * durationFactor));
        }
    }

    private DurationScroller scroller = null;

    // Swaps ViewPager's private scroller (looked up by its field name) for one with a scalable duration
    private void replaceScroller() {
        try {
            Field fScroller = ViewPager.class.getDeclaredField("m");
            fScroller.setAccessible(true);
            Field fInterpolator = ViewPager.class.getDeclaredField("d");
            fInterpolator.setAccessible(true);
            // The interpolator comes from the static field d, read with get(null). The new
            // scroller is then written into field m of this pager. Any exception thrown along the
            // way ends the method without being rethrown.
            scroller = new DurationScroller(getContext(), (Interpolator) fInterpolator.get(null));
            fScroller.set(this, scroller);
        } catch (Exception e) { }
    }

    public void setScrollDurationFactor(double durationFactor) {
        // Has no effect if replaceScroller failed, because scroller then stays null.
        if (scroller != null) {
            scroller.setDurationFactor(durationFactor);
        }
    }
}
