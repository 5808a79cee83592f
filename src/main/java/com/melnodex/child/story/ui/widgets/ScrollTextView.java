/*
 * TextView whose content scrolls by touch through ScrollingMovementMethod, with a touch listener
 * that decides whether lifting the finger ends a click. It measures total travel and press time
 * from down to up. A press longer than 50 ms that moved more than 20 pixels on either axis
 * consumes the up event, so the view's click handling does not run.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 可滚动的TextView，拖动内容时不触发点击
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context) {
        super(context);
        setupTouchAndScroll();
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupTouchAndScroll();
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchAndScroll();
    }

    private final int clickTimeMs = 50;

    public void setupTouchAndScroll() {
        this.setOnTouchListener(new OnTouchListener() {
            // Per-gesture state held by the listener instance and reset on each ACTION_DOWN.
            float lastX = 0;
            float lastY = 0;
            float totalMoveX = 0;
            float totalMoveY = 0;
            long lastTouchTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        totalMoveX = 0;
                        totalMoveY = 0;
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Absolute steps are summed, so back-and-forth motion counts in full; 15
                        // pixels right then 15 left totals 30.
                        totalMoveX += Math.abs(event.getX() - lastX);
                        totalMoveY += Math.abs(event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        long curTime = System.currentTimeMillis();
                        boolean isClick = false;
                        if (curTime - lastTouchTime > clickTimeMs) {
                            if (totalMoveX > 20 || totalMoveY > 20) {
                                // 时间长并且移动量大认为拖动内容
                                isClick = true;
                            }
                        }
                        // true consumes the up event so no click fires; false lets TextView handle
                        // it normally.
                        return isClick;

                }
                // Down and move events always fall through, so scrolling keeps working.
                return false;
            }
        });

        // The movement method lets the text scroll within the view's bounds.
        this.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
