/*
 * Draws a horizontal progress bar made of four layers: an orange rounded track, a lighter inner
 * bar, a bitmap fill cut to the current percentage, and a square cursor bitmap that slides across
 * the view. onMeasure first forces a fixed width-to-height ratio. onLayout then sizes every
 * rectangle from the measured height and width. onDraw paints the layers, moving only the fill's
 * right edge and the cursor by the progress that setProg stores, and it needs onLayout to have run
 * first.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.child.story.R;

public class StudyProgress extends View {
	private final String tag = StudyProgress.class.getSimpleName();

	//原始设计尺寸
	private final int designWidth = 260;
	/**
	 * Heights are scaled against these 60 units: the track takes 15 and the bar 10, so a view
	 * 120px tall gets a 30px track and a 20px bar.
	 */
	private final int designHeight = 60;

	private Paint trackPaint;
	private RectF trackRect;
	private int trackHeight;

	private Paint barPaint;
	private RectF barRect;
	private int barHeight;

	private Bitmap barBitmap;
	private Rect barSrcRect;
	private RectF barDstRect;

	private Bitmap cursorBitmap;
	private Rect cursorSrcRect;
	private RectF cursorDstRect;

	/**
	 * onDraw reads this as a percent of the bar length, and setProg stores it without clamping.
	 */
	private int progress;

	public StudyProgress(@NonNull Context context) {
		this(context, null);
	}

	public StudyProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StudyProgress(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		progress = 0;
		initDrawing();
	}

	private int viewHeight() {
		return getMeasuredHeight();
	}

	private void initDrawing() {
		trackRect = new RectF();
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(Color.parseColor("#fda438"));
		trackPaint.setStyle(Paint.Style.FILL);

		barRect = new RectF();
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(Color.parseColor("#feca82"));
		barPaint.setStyle(Paint.Style.FILL);

		barBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_study_prog_bar);
		cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_study_prog_cur);

		this.barSrcRect = new Rect();
		this.barDstRect = new RectF();

		this.cursorSrcRect = new Rect();
		this.cursorDstRect = new RectF();
	}

	private int viewWidth() {
		return getMeasuredWidth();
	}

	private int getBarLeft() {
		// The bar sits inside the track, inset by 2/60 of the height on each side, so a 60px-tall
		// view gives a 2px margin.
		return getNormalL() + viewHeight() * 2 / 60;
	}

	private int getBarRight() {
		return getNormalR() - viewHeight() * 2 / 60;
	}

	private int getBgWidth() {
		// The track takes 260 of every 300 units of width, and getNormalL and getNormalR center
		// it, so a 300px view spans 20 to 280.
		return getMeasuredWidth() * designWidth / (designWidth + 40);
	}

	private int getNormalL() {
		return (viewWidth() - getBgWidth()) / 2;
	}

	private int getNormalR() {
		return (viewWidth() + getBgWidth()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(trackRect, trackHeight / 2, trackHeight / 2, trackPaint);
		canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
		// The destination edge and the source edge scale by the same percent, so the bitmap keeps
		// one scale at every progress. For a bar from 22 to 278 at 50, the right edge is 150.
		barDstRect.right = getBarLeft() + (getBarRight() - getBarLeft()) * progress / 100;
		barSrcRect.right = barBitmap.getWidth() * progress / 100;
		canvas.drawBitmap(barBitmap, barSrcRect, barDstRect, trackPaint);

		// The left edge runs from 0 to width minus height, which keeps the height-sized square
		// inside the view. With width 280, height 60 and progress 50, the left edge is 110.
		cursorDstRect.left = (viewWidth() - viewHeight()) * progress / 100;
		cursorDstRect.right = cursorDstRect.left + viewHeight();
		canvas.drawBitmap(cursorBitmap, cursorSrcRect, cursorDstRect, trackPaint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		trackHeight = viewHeight() * 15 / designHeight;
		trackRect.set(getNormalL(), (viewHeight() - trackHeight) / 2, getNormalR(), (viewHeight() + trackHeight) / 2);

		barHeight = viewHeight() * 10 / designHeight;
		barRect.set(getBarLeft(), (viewHeight() - barHeight) / 2, getBarRight(), (viewHeight() + barHeight) / 2);
		barDstRect.set(getBarLeft(), (viewHeight() - barHeight) / 2, getBarRight(), (viewHeight() + barHeight) / 2);
		barSrcRect.set(0, 0, barBitmap.getWidth(), barBitmap.getHeight());

		cursorSrcRect.set(0, 0, cursorBitmap.getWidth(), cursorBitmap.getHeight());
		cursorDstRect.set(0, 0, viewHeight(), viewHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measureWidth = getMeasuredWidth();
		int measureHeight = getMeasuredHeight();
		// The larger side is shrunk to match the ratio. For 700x200, 700/4.6666665 is 150, which
		// is less than 200, so the height becomes 150.
		if (measureWidth / 4.6666665F > measureHeight) {
			measureWidth = (int) (measureHeight * 4.6666665F);
		} else {
			measureHeight = (int) (measureWidth / 4.6666665F);
		}
		setMeasuredDimension(measureWidth, measureHeight);
	}

	public void setProg(int prog) {
		progress = prog;
		// This only redraws. postInvalidate can be called off the UI thread, and the layout
		// rectangles stay as they are.
		postInvalidate();
	}
}
