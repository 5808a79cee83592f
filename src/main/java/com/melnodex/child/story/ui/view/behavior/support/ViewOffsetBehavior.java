/*
 * Lets a CoordinatorLayout child keep a pixel offset from its laid-out position across layout
 * passes. Each layout pass first places the child normally. It then hands the child to a
 * ViewOffsetHelper, created on the first pass, which records the new top and left and shifts the
 * view by the stored offsets. Offsets set before that first pass have no helper to receive them,
 * so they are held as pending values and applied once layout has run.
 */
package com.melnodex.child.story.ui.view.behavior.support;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * ************************************************************************************************************
 *
 * 在需要偏移布局的对象上设置该Behavior
 *     1. 自动保持偏移值
 *     2. 提供接口设置偏移值
 *
 *
 * ************************************************************************************************************
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Stays null until the first onLayoutChild; the setters and getters check it to decide between
     * applying an offset now and deferring it.
     */
    private ViewOffsetHelper viewOffsetHelper;
    private int pendingTopAndBottomOffset = 0; // 上下偏移值
    private int pendingLeftAndRightOffset = 0; // 左右偏移值

    /*
     * ****************************************** Constructor *******************************************
     */
    public ViewOffsetBehavior() {

    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ///////////////////////////////////////////////////////////////////////////
    // protected method
    ///////////////////////////////////////////////////////////////////////////

    protected void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Runs the parent's normal layout of the child; a subclass can override this to place the
        // child differently before the offset is reapplied.
        parent.onLayoutChild(child, layoutDirection);
    }

    /*
     * ****************************************** Public Method *******************************************
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);

        if (viewOffsetHelper == null) {
            viewOffsetHelper = new ViewOffsetHelper(child);
        }

        // Must follow the layout step: the helper records the fresh top and left, then moves the
        // view by the kept offset, so top 100 with offset 30 ends at 130 after every relayout.
        viewOffsetHelper.onViewLayout();

        // A pending value of zero is skipped because the helper's offsets already start at zero.
        if (pendingTopAndBottomOffset != 0) {
            viewOffsetHelper.setTopAndBottomOffset(pendingTopAndBottomOffset);
            pendingTopAndBottomOffset = 0;
        }

        if (pendingLeftAndRightOffset != 0) {
            viewOffsetHelper.setLeftAndRightOffset(pendingLeftAndRightOffset);
            pendingLeftAndRightOffset = 0;
        }
        // Returning true tells CoordinatorLayout that the behavior has laid out the child itself.
        return true;
    }

    /**
     * 设置左右偏移值
     * @param offset {@link ViewOffsetBehavior#setTopAndBottomOffset(int)}
     * @return {@link ViewOffsetBehavior#setTopAndBottomOffset(int)}
     */
    public boolean setLeftAndRightOffset(int offset) {
        if (viewOffsetHelper != null) {
            return viewOffsetHelper.setLeftAndRightOffset(offset);
        } else {
            // With no helper yet, the value is only stored and false is returned;
            // getTopAndBottomOffset and getLeftAndRightOffset keep reporting 0 until the next
            // layout applies it.
            pendingLeftAndRightOffset = offset;
        }
        return false;
    }

    /**
     * 设置上下偏移值
     * @param offset 定位需要偏移的距离，负数表示向上偏移，正数向下偏移
     * @return boolean
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (viewOffsetHelper != null) {
            return viewOffsetHelper.setTopAndBottomOffset(offset);
        } else {
            pendingTopAndBottomOffset = offset;
        }
        return false;
    }

    /**
     * 获取上下偏移值
     *
     * @return 上下偏移值
     */
    public int getTopAndBottomOffset() {
        return viewOffsetHelper != null ? viewOffsetHelper.getTopAndBottomOffset() : 0;
    }

    /**
     * 获取左右偏移值
     *
     * @return 左右偏移值
     */
    public int getLeftAndRightOffset() {
        return viewOffsetHelper != null ? viewOffsetHelper.getLeftAndRightOffset() : 0;
    }

}
