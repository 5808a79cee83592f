package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top: the bar is rotated by -90 degrees and touches map the height to
 * the progress.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * A copy of the listener, because the touch handling below calls it directly.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so the base class lays the track out along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is measured with the specs swapped, then the result is swapped back, so a bar
        // measured as wide ends up tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 turns the horizontal bar so that it starts at the bottom. Translating by
        // the height brings the drawing back inside the view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * Sets the progress and lays the thumb out again, which setProgress alone does not do for the
     * rotated bar.
     */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Feeding the current size through onSizeChanged makes the base class place the thumb
        // again.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        changeListener = listener;
    }

    /**
     * Touches are reported to the listener as user changes, framed by start and stop tracking.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        // Other actions are consumed without changing the progress.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
        // y is measured from the top, so the top gives max and the bottom gives 0. For example, a
        // max of 100, a height of 200 and y of 50 give 75.
        int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
        // Touches above or below the bar would otherwise give values outside 0..max.
        progress = Math.max(0, Math.min(getMax(), progress));
        setProgressAndThumb(progress);
        if (changeListener != null) {
            // Every down, move and up is reported with fromUser set to true.
            changeListener.onProgressChanged(this, progress, true);
            if (action == MotionEvent.ACTION_UP) {
                changeListener.onStopTrackingTouch(this);
            }
        }
        return true;
    }
}
