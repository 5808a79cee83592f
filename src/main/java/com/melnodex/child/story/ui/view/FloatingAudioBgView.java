/*
 * Draws, inside the largest square that fits at the top left, a white disc, a full ring in the
 * track colour around it, and a progress arc that runs clockwise from the top. Each setter stores
 * its value and redraws.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round backdrop of the floating audio button: a filled disc with a progress ring along its
 * edge, drawn clockwise from the top.
 */
public class FloatingAudioBgView extends View {
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    /**
     * Ring width in pixels, the unit Paint stroke widths use.
     */
    private int progWidth = 4;
    private boolean compactStyle;
    private float progress;

    public FloatingAudioBgView(Context context) {
        this(context, null);
    }

    public FloatingAudioBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.WHITE);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#e6e6e6"));
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeCap(Paint.Cap.ROUND);
        progPaint.setColor(Color.parseColor("#00d3de"));
    }

    /**
     * A duration of 0 or less shows an empty ring.
     */
    public void setProg(long current, long duration) {
        // Clamped to 0..1: current 30 of duration 120 gives 0.25, a 90-degree arc, and a current
        // past the duration fills the ring.
        progress = duration > 0 ? Math.min(1f, Math.max(0f, (float) current / duration)) : 0f;
        invalidate();
    }

    public void setProgWidth(int width) {
        progWidth = width;
        invalidate();
    }

    /**
     * The compact style draws the ring at half the width.
     */
    public void setCompactStyle(boolean compact) {
        compactStyle = compact;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = compactStyle ? progWidth / 2f : progWidth;
        // The smaller side sets the size, so in a view that is not square the drawing sits at the
        // top left, not centred.
        float size = Math.min(getWidth(), getHeight());
        float half = stroke / 2f;
        // Inset by half the stroke so the whole stroke stays inside the square.
        ringRect.set(half, half, size - half, size - half);
        // The disc's radius ends one stroke in from the border, where the ring's inner edge lies.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke, discPaint);
        trackPaint.setStrokeWidth(stroke);
        progPaint.setStrokeWidth(stroke);
        canvas.drawArc(ringRect, 0, 360, false, trackPaint);
        if (progress > 0) {
            // -90 degrees is the top, and the round caps reach half a stroke past each end of the
            // arc.
            canvas.drawArc(ringRect, -90, 360 * progress, false, progPaint);
        }
    }
}
