/*
 * Draws a quarter-circle button with a hint and play icon whose white ring fills while the finger
 * is held. Touch-down starts a 0 to 1000 animator over the press duration; each update stores
 * progress and redraws, and reaching 1000 fires the long-click listener with a null view. Lifting
 * or cancelling the touch resets progress to zero and cancels the animator, as does detaching.
 * Touches are handled only when a listener has been set.
 */
package com.melnodex.child.story.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.util.DensityUtil;

public class LongPressToVideoView extends View {

    private Paint fillPaint, ringPaint, textPaint;
    private RectF arcRect;
    private int radius;
    private int progress;

    /**
     * Progress runs from 0 to this value; onDraw maps it onto 90 degrees of arc.
     */
    private final int MAX_PROGRESS = 1000;


    //长按事件
    private OnLongClickListener longClickListener;

    // 圆环宽度
    private int strokeWidth;
    // 文本信息
    private String hint;
    // 播放图标
    private Bitmap icon;
    // 图标的矩形
    private Rect iconRect;

    //属性动画
    private ValueAnimator pressAnimator;

    // 2s
    private final int DEFAULT_DURATION = 2000;

    // 长按时间
    private int pressDuration = DEFAULT_DURATION;

    public LongPressToVideoView(Context context) {
        this(context, null);
    }

    public LongPressToVideoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongPressToVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.strokeWidth = DensityUtil.dip2px(4.0F);
        initPaints();
    }

    /*
    * 初始化paint以及颜色
    * */
    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#ff9f38"));
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(DensityUtil.sp2px(13.0F));
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_timer_video_play);
        arcRect = new RectF();
        iconRect = new Rect();
        hint = getResources().getString(R.string.audio_return_video_hint);
    }

    /*
    *   重置进度条
    * */
    private void resetProgress() {
        progress = 0;
        postInvalidate();
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
    }

    private void onProgressUpdate(ValueAnimator animator) {
        progress = (int) animator.getAnimatedValue();
        postInvalidate();
        // The int animator reaches exactly 1000 only on its last frame, so the listener fires at
        // the end of an uncancelled press; a release before that cancels the animator first.
        if (progress == MAX_PROGRESS) {
            if (longClickListener != null) {
                //当动画执行完毕后，触发长按事件
                longClickListener.onLongClick(null);
            }
        }
    }

    private void startPress() {
        // Clearing first drops any previous animator, so every touch-down starts from an empty
        // ring.
        resetProgress();
        pressAnimator = ValueAnimator.ofInt(0, MAX_PROGRESS);
        pressAnimator.setDuration(pressDuration);
        pressAnimator.addUpdateListener(this::onProgressUpdate);
        pressAnimator.start();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetProgress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Angles start at 180 degrees, the left, and sweep 90 clockwise to the top, filling the
        // top-left quadrant of the oval, which onLayout sizes so that quadrant covers the view.
        canvas.drawArc(arcRect, 180, 90, true, fillPaint);

        ringPaint.setColor(Color.parseColor("#feb166"));
        canvas.drawArc(arcRect, 180, 90, false, ringPaint);

        ringPaint.setColor(Color.WHITE);
        // Progress 500 gives round(90 × 500 / 1000) = 45 degrees of white ring.
        int curPro = Math.round(1f * 90 * progress / MAX_PROGRESS);
        canvas.drawArc(arcRect, 180, curPro, false, ringPaint);

        canvas.save();
        // The origin moves to the view centre and turns −45 degrees, so the hint runs along the
        // diagonal, centred by half its measured width and 5 dp below the origin.
        canvas.translate(getWidth() / 2, getWidth() / 2);
        canvas.rotate(-45);
        canvas.drawText(hint, -textPaint.measureText(hint) / 2, DensityUtil.dip2px(5.0F),
                textPaint);
        canvas.rotate(45);
        // The icon is a square of side radius / 3.5, placed one third of that side down and right
        // of the centre; with radius 194 that is 55 pixels at offset 18.
        int iconHalfSize = (int) (radius / 3.5);
        int offset = iconHalfSize / 3;
        iconRect.set(offset, offset, offset + iconHalfSize, offset + iconHalfSize);
        canvas.drawBitmap(icon, null, iconRect, fillPaint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The oval is about twice the width, so its centre lies near the bottom-right corner and
        // only its top-left quarter falls in the view; a 200-pixel view with a 12-pixel stroke
        // gives radius 194 and rect (6, 6, 388, 388).
        radius = getMeasuredWidth() - strokeWidth / 2;
        arcRect.set(strokeWidth / 2, strokeWidth / 2, (radius * 2), radius * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int length = getMeasuredWidth();
        // Forces a square using the smaller measured side.
        setMeasuredDimension(Math.min(length, getMeasuredHeight()), Math.min(length, getMeasuredHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, default touch handling applies and no progress is shown.
        if (longClickListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPress();
                break;
            // Releasing or cancelling the press cancels it and clears the ring.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetProgress();
                break;
        }
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }

    /*
    *  设置长按监听 - setOnLongClickListener()
    * */
    public void setCusListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }
}
