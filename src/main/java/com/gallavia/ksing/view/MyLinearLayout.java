/*
 * Linear layout that draws a marker icon and a background image at the x position matching a seek
 * bar's progress. setCoverPosition computes the position, loads both bitmaps on first use and
 * redraws. Each call also cancels any pending handler work and schedules CoverTimeoutRunnable 3 s
 * later, so repeated calls keep pushing that timeout back.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.gallavia.ksing.R;
import lib.common.base.log.Logger;

public class MyLinearLayout extends LinearLayout {

    Bitmap markBackground;
    private Bitmap markIcon;
    private float coverPositionX;
    private int seekBarHeight;
    Handler handler;

    public MyLinearLayout(Context context)
    {
        super(context);
        this.handler = new Handler();
        // Without this, LinearLayout skips onDraw and the marker would never appear.
        setWillNotDraw(false);
    }

    public MyLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.handler = new Handler();
        setWillNotDraw(false);
    }

    public void setCoverPosition(SeekBar seekBar, int progress)
    {
        // Maps progress onto the content width; for example max 100, progress 25, width 440 and 20
        // px padding on each side give 0.25 * 400 + 20 = 120.
        this.coverPositionX = (progress / (float)seekBar.getMax() * (getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingLeft());
        this.seekBarHeight = seekBar.getHeight();
        if(this.markIcon == null) {
            this.markIcon = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.mark_icon)).getBitmap();
        }
        if(this.markBackground == null) {
            markBackground = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.mark_bg)).getBitmap();
        }
        invalidate();
        // Removing every pending callback first means only the latest call's timeout stays
        // scheduled.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(new CoverTimeoutRunnable(this), 3000L);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Logger.debug("onDraw", "cover_pos_x = " + this.coverPositionX);
        if (markIcon != null) {
            // The icon's left edge sits at the mark position, and the background below it is
            // centred on that position with a 5 px shift to the right.
            canvas.drawBitmap(markIcon, this.coverPositionX, this.seekBarHeight / 5, null);
        }
        if (markBackground != null) {
            canvas.drawBitmap(markBackground, this.coverPositionX - markBackground.getWidth() / 2 + 5.0F, this.seekBarHeight + this.seekBarHeight / 5, null);
        }
    }
}
