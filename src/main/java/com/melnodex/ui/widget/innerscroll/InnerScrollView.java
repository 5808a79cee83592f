package com.melnodex.ui.widget.innerscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose top part is a header of a set height. Vertical drags scroll the header until
 * it is gone; after that they go to the inner page, except a drag down while the page is at its
 * top, which brings the header back.
 */
public class InnerScrollView extends ScrollView {

    /**
     * With 0 the header always counts as scrolled away.
     */
    private int headerHeight = 0;
    private InnerScroller innerScroller;
    private float lastY;

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrHeaderHegiht(int height) {
        headerHeight = height;
    }

    public void setInnerScroll(InnerScroller scroller) {
        innerScroller = scroller;
    }

    /**
     * Returning true takes the drag for this ScrollView; false leaves it to the inner page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // The ScrollView still sees the press so it can start a scroll later, but children
                // receive the gesture.
                super.onInterceptTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Measured from the press point, since lastY is only set on ACTION_DOWN.
                float dy = ev.getY() - lastY;
                boolean headerShown = getScrollY() < headerHeight;
                // With no inner scroller the page counts as being at its top.
                boolean innerAtTop = innerScroller == null || innerScroller.isAtTop();
                if (dy < 0 && headerShown) {
                    return true;
                }
                if (dy > 0 && getScrollY() > 0 && innerAtTop) {
                    return true;
                }
                return false;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }
}
