/*
 * Keeps one matrix that maps the bitmap into view coordinates and one frame rectangle. place()
 * sets both lazily on the first draw after the size, the output shape or the bitmap changes.
 * Drags, turns and zooms then edit the matrix by post-multiplying it. getCropImage replays the
 * same matrix on an off-screen canvas scaled from frame size to output size, so the exported image
 * matches what shows inside the frame.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Shows a picture under a crop frame of the output's shape. The picture can be dragged, zoomed
 * and turned; getCropImage gives the part inside the frame at the output size, as JPEG bytes.
 */
public class CropImageView extends ImageView {

    /**
     * The frame takes at most 90% of the view's width and 90% of its height.
     */
    private static final float FRAME_WIDTH_RATIO = 0.9f;

    private final Matrix imageMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    /**
     * These start at 1 and are clamped to at least 1, so the ratios in place() never divide by
     * zero.
     */
    private int outWidth = 1;
    private int outHeight = 1;
    private String errorHint;
    private float lastX;
    private float lastY;
    /**
     * False whenever the frame and the matrix must be rebuilt; onDraw checks it before drawing.
     */
    private boolean placed = false;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The output size of the crop (which sets the frame's shape) and the picture's size. */
    public void setCropAndBmpSize(int outputWidth, int outputHeight, int bmpWidth, int bmpHeight) {
        outWidth = Math.max(1, outputWidth);
        outHeight = Math.max(1, outputHeight);
        // Placement is redone on the next draw, and place() resets the matrix, so any drag, zoom
        // or turn is discarded.
        placed = false;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        placed = false;
        // Only a real bitmap clears the hint; setting null keeps any hint so it can still be
        // shown.
        if (bm != null) {
            errorHint = null;
        }
        invalidate();
    }

    /** Text shown in place of a picture that could not be loaded. */
    public void setErrorHint(String hint) {
        errorHint = hint;
        invalidate();
    }

    /** Turns the picture a quarter turn, counter-clockwise when ccw, about the frame's centre. */
    public void setImageRotate(boolean ccw) {
        // The turn is applied to the current placement; a later place() discards it.
        imageMatrix.postRotate(ccw ? -90 : 90, frame.centerX(), frame.centerY());
        invalidate();
    }

    /** Zooms the picture in (big) or out by a quarter, about the frame's centre. */
    public void setImageZoom(boolean big) {
        // 1.25 and 0.8 are inverses, so one zoom in followed by one zoom out returns to the same
        // scale.
        float s = big ? 1.25f : 0.8f;
        imageMatrix.postScale(s, s, frame.centerX(), frame.centerY());
        invalidate();
    }

    /** The picture inside the frame at the output size as JPEG bytes; null without a picture. */
    public byte[] getCropImage() {
        if (bitmap == null || frame.width() <= 0) {
            return null;
        }
        // Example: a 600x400 output with a 900x600 frame scales by 2/3. The canvas is then shifted
        // so the frame's top-left corner lands at the origin before the bitmap is drawn with the
        // view's matrix.
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        // Black fills any part of the frame that the picture no longer covers after a drag or
        // turn.
        c.drawColor(Color.BLACK);
        c.scale(outWidth / frame.width(), outHeight / frame.height());
        c.translate(-frame.left, -frame.top);
        c.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 90. The output bitmap is recycled once compressed, since only the bytes are
        // returned.
        out.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        out.recycle();
        return bos.toByteArray();
    }

    /**
     * Example: in a 1000x800 view, a 4:3 output gives fw 900 and fh 675, which fits under 720. A
     * 1:2 output would give fh 1800, so fh becomes 720 and fw 360.
     */
    private void place() {
        float fw = getWidth() * FRAME_WIDTH_RATIO;
        float fh = fw * outHeight / outWidth;
        if (fh > getHeight() * FRAME_WIDTH_RATIO) {
            fh = getHeight() * FRAME_WIDTH_RATIO;
            fw = fh * outWidth / outHeight;
        }
        frame.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
        imageMatrix.reset();
        if (bitmap != null) {
            // The larger ratio makes the bitmap cover the whole frame and crop along the other
            // axis; the bitmap is then centred on the frame.
            float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        }
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size means a new frame, so placement is redone on the next draw.
        placed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // place() needs a measured size; with 0 it would build an empty frame.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!placed) {
            place();
        }
        if (bitmap == null) {
            if (errorHint != null) {
                canvas.drawText(errorHint, getWidth() / 2f, getHeight() / 2f, hintPaint);
            }
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        // Four rectangles shade the area outside the frame: full-width bands above and below it,
        // then side strips between them, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on the down event is what lets this view receive the move events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move shifts the picture by the distance since the last event and then
                // stores the new point, so the picture follows the finger.
                imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
