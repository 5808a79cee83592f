/*
 * Draws a horizontal pill-shaped progress bar: a gray rounded track, then a gradient fill whose
 * length is currentCount / maxCount of the width. The fill is built from a left half-circle cap, a
 * straight middle and, near the end, a right cap partly covered by a gray arc. onMeasure stores
 * the size in fields that onDraw reads, and setCurrentCount clamps the value to maxCount and
 * redraws. maxCount must be set before the current count, because the clamp and the ratio both
 * divide by or compare with it.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.gallavia.ksing.R;

public class SpringProgressView extends View {

    private Paint progressPaint;
    private int measuredHeight, measuredWidth;
    //最大值
    private float maxCount;
    //当前值
    private float currentCount;
    //线性渐变颜色
    private static final int[] gradientColors = new int[]{0xFF5BABE8, 0xFFDB3F9D, 0xFFF66370};

    public SpringProgressView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SpringProgressView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int topbottomMargin = 3;
        Paint rectPaint = new Paint();
        // Gray paint used only to cover part of the right cap when the fill reaches it.
        rectPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        //圆角半径
        int radioCorner = measuredHeight / 2;
        int yPosition = getHeight() / 2;
        //画背景
        progressPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        // The track is inset 2 px on every side, with corner radius half the view height.
        RectF rectBg = new RectF(2, 2, measuredWidth-2, measuredHeight-2);
        canvas.drawRoundRect(rectBg,yPosition,yPosition,progressPaint);
       //进度条百分比
        float ratio = currentCount/maxCount;
        //当前进度条宽度
        float currentRightRoundWidth = measuredWidth*ratio<measuredWidth-measuredHeight/2?measuredWidth*ratio:measuredWidth-measuredHeight/2;
        RectF rectRound = new RectF(measuredHeight/2,topbottomMargin,currentRightRoundWidth,measuredHeight-topbottomMargin);
        RectF rectArcLeft = new RectF(topbottomMargin,topbottomMargin,measuredHeight,measuredHeight-topbottomMargin);
        //颜色渐变
        int[] colors = new int[3];
        System.arraycopy(gradientColors, 0, colors, 0, 3);
        float[] range = new float[3];
        range[0] = 0;
        range[1] = maxCount/3/currentCount;
        range[2] = 1-2*range[0];
        range[range.length - 1] = 1;
        // The gradient runs from the left edge to the end of the filled width, so all three colors
        // fit inside the fill whatever its length; MIRROR reflects them beyond that.
        LinearGradient lg = new LinearGradient(topbottomMargin, topbottomMargin, (measuredWidth-topbottomMargin)*ratio, measuredHeight-topbottomMargin,colors, null, Shader.TileMode.MIRROR);
        progressPaint.setShader(lg);

        // Progress past half the height fills the whole left cap and then the middle; smaller
        // progress fills only part of the left cap.
        if(measuredWidth*ratio>measuredHeight/2){
            canvas.drawArc(rectArcLeft,90,180,true,progressPaint);
            if(measuredWidth*ratio<=measuredWidth-measuredHeight/2){
                canvas.drawRoundRect(rectRound,yPosition,0,progressPaint);
            }else{
                canvas.drawRoundRect(rectRound,yPosition,0,progressPaint);
                RectF rectArcRight = new RectF(measuredWidth-measuredHeight,topbottomMargin,measuredWidth-topbottomMargin,measuredHeight-topbottomMargin);
                // Draws the full right half-circle in gradient, then grays out its middle.
                canvas.drawArc(rectArcRight,270,180,false,progressPaint);
                //计算挡住右半圆弧的灰色遮罩
                float degree = (measuredHeight/2+measuredWidth*ratio-measuredWidth)*2/measuredHeight*90;
                canvas.drawArc(rectArcRight,270+degree,180-degree*2,false,rectPaint);
            }
        }else{
            // For example 10 px of fill at height 30 gives degree 60, so the arc is centered on
            // the left point, 120 degrees wide, from 120 to 240.
            float degree = measuredWidth*ratio*2/measuredHeight*90;
            canvas.drawArc(rectArcLeft,180-degree,degree*2,false,progressPaint);
        }
    }

    // 工具方法，从dp单位转换为px单位
    private int dpToPx(int dp) {
        // Rounds half away from zero: 15 dp at density 2.75 gives 41.25 + 0.5, truncated to 41 px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp
                + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    public void setMaxCount(float count) {
        this.maxCount = count;
    }

    public void setCurrentCount(float currentCount) {
        // Values above maxCount are stored as maxCount; values below zero are kept as given.
        this.currentCount = currentCount>maxCount? maxCount : currentCount;
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width follows the parent's size for EXACTLY and AT_MOST, and is 0 when UNSPECIFIED.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = 0;
        }

        // Unless the height is EXACTLY, the bar is 15 dp tall.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED){
            measuredHeight = dpToPx(15);
        }else {
            measuredHeight = heightSize;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


}
