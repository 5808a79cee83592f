/*
 * Square play/pause indicator: in the play state it draws the play icon with a progress arc
 * starting at twelve o'clock, otherwise the pause icon. setDuration and setProgress feed the arc,
 * and setProgress also switches to the play state. onMeasure sets both the icon bounds and the
 * inset arc bounds, so drawing relies on a measure pass first.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.util.ScreenUtil;

public class AudioProgressView extends View {
    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;

    /**
     * -1 is neither state, so onDraw shows the pause icon until setState or setProgress is called.
     */
    private int state = -1;
    private long progress = 0;
    /**
     * Starts at 1 and is only replaced by positive values, so the division in onDraw never divides
     * by zero.
     */
    private long duration = 1;

    private Paint paint;
    private RectF bounds;
    private RectF arcBounds;
    private Bitmap playBitmap;
    private Bitmap pauseBitmap;

    public AudioProgressView(@NonNull Context context) {
        super(context);
        init();
    }

    public AudioProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#5ed0dc"));
        paint.setStyle(Paint.Style.STROKE);
        bounds = new RectF();
        arcBounds = new RectF();
        playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_play);
        pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_pause);
    }

    public long getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_PLAY) {
            canvas.drawBitmap(playBitmap, null, bounds, null);
            // Computed in long arithmetic, so fractions of a degree are dropped; progress 30 of
            // duration 120 gives 90 degrees. The -90 start angle places the arc's origin at the
            // top.
            float sweepAngle = progress * 360 / duration;
            canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
        } else {
            canvas.drawBitmap(pauseBitmap, null, bounds, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The view becomes a square of its smaller side, so 100 x 80 becomes 80 x 80.
        int size = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(size, size);
        int strokeWidth = ScreenUtil.dp2px(getContext(), 2);
        paint.setStrokeWidth(strokeWidth);
        // Insetting the arc by half the stroke keeps the whole stroke inside the view; a 6-pixel
        // stroke insets by 3.
        int offset = strokeWidth / 2;
        bounds.set(0, 0, size, size);
        arcBounds.set(offset, offset, size - offset, size - offset);
    }

    public void setDuration(long duration) {
        if (duration <= 0) {
            return;
        }
        this.duration = duration;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        setState(STATE_PLAY);
        // setState posts a redraw only when the state changes, so this call makes sure a new
        // progress value is always redrawn.
        postInvalidate();
    }

    public void setState(int state) {
        // An unchanged state returns early without a redraw.
        if (this.state == state) {
            return;
        }
        this.state = state;
        postInvalidate();
    }
}
