/*
 * Tracks a drag as the movement of the average position of all pointers between two events. A down
 * event stores a copy of itself as the starting point. The first move asks the listener's
 * onMoveBegin whether to start tracking. While tracking, each move computes a delta that onMove
 * reads through getDeltaX and getDeltaY. An up or cancel ends the drag with onMoveEnd and releases
 * the held events.
 */
package com.melnodex.child.story.ui.view.image;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector extends BaseTouchDetector {

    private MoveListener listener;

    private PointF previousFocus;
    private PointF currentFocus;

    private PointF scratch = new PointF();

    private PointF delta = new PointF();

    public MoveGestureDetector(Context context, MoveListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Averages all pointer positions, e.g. pointers at (100, 200) and (300, 400) give (200, 300).
     */
    private PointF computeFocus(MotionEvent event) {
        int size = event.getPointerCount();

        float x = 0;
        float y = 0;

        for (int i = 0; i < size; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        return new PointF(x / size, y / size);
    }

    @Override
    protected void handleMove(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                updateState(event);
                // 监听器接受本次移动后，以当前事件作为下次计算的起点
                if (listener.onMove(this)) {
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                listener.onMoveEnd(this);
                reset();
                break;
            }
        }

    }

    @Override
    protected void handleStart(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                reset();
                previousEvent = MotionEvent.obtain(event);
                updateState(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The move that starts the drag is not passed to onMove; it only decides whether
                // tracking begins.
                inProgress = listener.onMoveBegin(this);
                break;
            }
        }
    }

    @Override
    protected void updateState(MotionEvent event) {
        final MotionEvent prev = previousEvent;

        previousFocus = computeFocus(previousEvent);
        currentFocus = computeFocus(event);

        // When a finger is added or lifted the average position jumps, so the delta for that event
        // is set to 0.
        final boolean mSkipNextMoveEvent = prev.getPointerCount() != event.getPointerCount();

        delta.x = mSkipNextMoveEvent ? 0 : currentFocus.x - previousFocus.x;
        delta.y = mSkipNextMoveEvent ? 0 : currentFocus.y - previousFocus.y;

    }

    public float getDeltaX() {
        return delta.x;
    }

    public float getDeltaY() {
        return delta.y;
    }

    public interface MoveListener {
        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);

        boolean onMove(MoveGestureDetector detector);
    }

    /**
     * Default callbacks: every drag begins, and onMove returns false, so deltas keep growing from
     * the last accepted event unless onMove is overridden to return true.
     */
    public static class EmptyMoveListener implements MoveListener {
        // Empty dummy.

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            // Do nothing, overridden implementation may be used
        }
    }
}
