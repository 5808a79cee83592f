/*
 * Draws a seek bar's progress as a line that grows from the middle toward either side. The
 * built-in progress drawable is made transparent, and a background line plus a container holding a
 * float line are added beside the bar in its parent RelativeLayout. The float line's width and
 * side follow the progress. Setup needs the measured width, so it is posted after attach; until it
 * runs, floatLineView stays null and progress updates are posted too.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.gallavia.ksing.R;
import com.gallavia.ksing.utils.DensityUtils;
import lib.common.base.log.Logger;

/**
 * 进度线从中心向左右两侧绘制的SeekBar
 */
public class CenterSeekBar extends AppCompatSeekBar {
    /**
     * Null until addLineViews runs; its null state or missing layout params mark the lines as not
     * yet built.
     */
    private ImageView floatLineView;
    /**
     * Pixel length of both lines, the bar width minus 32dp; stays 0 before addLineViews.
     */
    int lineWidth ;
    public CenterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /***
     * 在父布局中添加背景线和进度线
     *
     * */
    final void addLineViews(){
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The cast requires the bar's parent to be a RelativeLayout; the lines go in at indices 0
        // and 1 so they are drawn beneath the bar.
        RelativeLayout parent = (RelativeLayout) getParent();
        Logger.log( "CenterSeekBar.getWidth:" + getWidth());
        Logger.log( "CenterSeekBar.parent.getWidth:" + parent.getWidth());

        // Depends on the measured width, so this must run after layout; before layout getWidth
        // returns 0.
        lineWidth = getWidth() -DensityUtils.dip2px(getContext(),32);
        ImageView bgLineView = new ImageView(getContext());
        bgLineView.setImageResource(R.drawable.record_setting_line);
        RelativeLayout.LayoutParams bgLineParams = new RelativeLayout.LayoutParams(lineWidth, DensityUtils.dip2px(getContext(),2));
        //提前居中
        bgLineParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(bgLineView, 0, bgLineParams);

        RelativeLayout redLineContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams redLineContainerParams = new RelativeLayout.LayoutParams(lineWidth,DensityUtils.dip2px(getContext(),2));

        redLineContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        parent.addView(redLineContainer, 1, redLineContainerParams);
        floatLineView = new ImageView(getContext());

        RelativeLayout.LayoutParams floatParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        redLineContainer.addView(floatLineView, floatParams);
        //初始化位置绘制
        if(getProgress()==getMax()/2){
            updateLineByProgress(getMax()/2);
        }else {
         updateLineByProgress(getProgress());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log( "floatLineView:" + floatLineView);

        // Posting defers setup to a later message on the UI thread, and the null check stops a
        // re-attach from posting it again once floatLineView is set.
        if (floatLineView == null) {
            post(new SetupLineRunnable(this));
        }
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(new ProgressListenerWrapper(this,l));
    }


    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        Logger.log( "CenterSeekBar.setProgress:" + progress +"---floatLineView is null?"+(floatLineView==null));
        // The value is posted for later only while the lines are missing; otherwise this method
        // just updates the base seek bar.
        if (floatLineView == null || floatLineView.getLayoutParams() == null) {
            //还未进行添加
            post(new ProgressUpdateRunnable(this,progress));
        }
    }
    final void updateLineByProgress(int progress){
        if (floatLineView == null || floatLineView.getLayoutParams() == null) {
            //未初始化完成

        } else {
            Logger.log( "CenterSeekBar.setProgress:" + progress+ "--------max:" + getMax());
            int max = getMax();
            // Worked example with max 100 and lineWidth 300: center is 50, margin 150 and perWidth
            // 3.0. Progress 70 gives count 20 and width 60 drawn rightward from the middle,
            // progress 30 gives the same width drawn leftward, and progress 50 gives width 0.
            int cur = progress;
            int center = max / 2;
            int count = Math.abs(center - cur);
            int margin = lineWidth/2;
            float perWidth = lineWidth*1.0f/max;
            int width = (int) (count*perWidth);
            Logger.log( "CenterSeekBar.count"+count+"--perWidth"+perWidth+"--width"+width);
            int pos = 0;
            if (cur < center) {
                pos = -1;
            } else if (cur > center) {
                pos = 1;
            }
            Logger.log( "CenterSeekBar.pos:" + pos);

            RelativeLayout.LayoutParams linePara = (RelativeLayout.LayoutParams) floatLineView.getLayoutParams();
            switch (pos) {
                case 0:
                    //复用的LayoutParams可能已有 ALIGN_PARENT_LEFT 等规则，需先移除
                    linePara.width = 0;
                    // removeRule exists only from API 17 on, hence the version check around each
                    // call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        linePara.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        linePara.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    break;
                case 1:
                    // A left margin of half the line puts the start at the center, and aligning
                    // left anchors it there; case -1 mirrors this with a right margin and right
                    // alignment.
                    linePara.setMargins(margin, 0, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        linePara.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                    linePara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    floatLineView.setImageResource(R.drawable.seekbar_style_tonging_delay_progress_right);
                    linePara.width = width;
                    break;
                case -1:
                    linePara.setMargins(0, 0, margin, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        linePara.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                    linePara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    floatLineView.setImageResource(R.drawable.seekbar_style_tonging_delay_progress_left);
                    linePara.width = width;
                    break;
            }
            // Reassigning the params requests a new layout, so the new width and rules take
            // effect.
            floatLineView.setLayoutParams(linePara);
        }
    }

}
