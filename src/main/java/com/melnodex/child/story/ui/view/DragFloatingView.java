/*
 * Lets the user drag this view within its parent by rewriting its left and top margins, which
 * needs MarginLayoutParams. A touch is offered to the children first. Once it moves past the touch
 * slop, onInterceptTouchEvent takes it over and onTouchEvent moves the view. After a drag, release
 * stores the margins in FloatingViewManager and refresh() reads them back; a touch that never
 * passes the slop ends in performClick instead.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnodex.child.story.ui.util.FloatingViewManager;

/**
 * A floating view the user can drag around its parent. The place it is dropped at becomes the
 * shared position in FloatingViewManager, and refresh() moves it there, so every screen's copy
 * opens where the last one was left. A touch that does not move is passed on as a click.
 */
public class DragFloatingView extends FrameLayout {
    /**
     * Distance in pixels a finger may move before the touch counts as a drag.
     */
    private final int touchSlop;
    /**
     * Raw screen coordinates of the down event. They stay steady while the view moves under the
     * finger.
     */
    private float downX;
    private float downY;
    /**
     * Margins at the down event; each move sets the margins from these plus the finger's total
     * offset.
     */
    private float startLeft;
    private float startTop;
    private boolean dragging;

    public DragFloatingView(Context context) {
        this(context, null);
    }

    public DragFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the view to the margins last saved in FloatingViewManager.
     */
    public void refresh() {
        if (!(getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        // The stored values are cast to int, which drops any fraction.
        lp.leftMargin = (int) FloatingViewManager.getMarginLeft();
        lp.topMargin = (int) FloatingViewManager.getMarginTop();
        setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start here as well, since a touch a child handles never reaches this
                // view's onTouchEvent. Returning false leaves the child to get it.
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, the children get a cancel and the rest of the gesture
                // goes to onTouchEvent, measured from the same start.
                return Math.abs(ev.getRawX() - downX) > touchSlop || Math.abs(ev.getRawY() - downY) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!(getLayoutParams() instanceof MarginLayoutParams)) {
            return super.onTouchEvent(ev);
        }
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                // Returning true claims the gesture when no child took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    ViewGroup parent = (ViewGroup) getParent();
                    // Without a parent, only the lower limit of 0 applies. Example: a 1080-wide
                    // parent and a 200-wide view with start margin 850 and dx 60 give min(880,
                    // 910) = 880. A view wider than its parent ends at 0.
                    int maxLeft = parent == null ? Integer.MAX_VALUE : parent.getWidth() - getWidth();
                    int maxTop = parent == null ? Integer.MAX_VALUE : parent.getHeight() - getHeight();
                    lp.leftMargin = (int) Math.max(0, Math.min(maxLeft, startLeft + dx));
                    lp.topMargin = (int) Math.max(0, Math.min(maxTop, startTop + dy));
                    setLayoutParams(lp);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    FloatingViewManager.setMarginLeft(lp.leftMargin);
                    FloatingViewManager.setMarginTop(lp.topMargin);
                } else {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps its current margins but does not store them.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        MarginLayoutParams lp = getLayoutParams() instanceof MarginLayoutParams ? (MarginLayoutParams) getLayoutParams() : null;
        startLeft = lp == null ? 0 : lp.leftMargin;
        startTop = lp == null ? 0 : lp.topMargin;
        dragging = false;
    }
}
