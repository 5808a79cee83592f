package com.melnodex.child.story.ui.view.behavior.support;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * 布局定位辅助类
 *
 *   1. 保持偏移值
 *   2. 定位控件
 */
public class ViewOffsetHelper {
    private final View view;
    private int topAndBottomOffset; // 上下偏移值
    private int leftAndRightOffset; // 左右偏移值

    private int layoutTop; // 当前控件Top值
    private int layoutLeft; // 当前控件Left值

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    ///////////////////////////////////////////////////////////////////////////
    // private method
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 更新上下左右偏移值
     */
    private void updateOffsets() {
        // 更新上下偏移值
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset - (view.getTop() - layoutTop));
        // 更新左右偏移值
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset - (view.getLeft() - layoutLeft));
    }

    ///////////////////////////////////////////////////////////////////////////
    // public method
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 获取当前控件距离父控件Left的距离
     *
     * @return Left值
     */
    public int getLayoutLeft() {
        return layoutLeft;
    }

    /**
     * 获取当前控件距离父控件Top的距离
     *
     * @return Top值
     */
    public int getLayoutTop() {
        return layoutTop;
    }

    /**
     * 获取左右偏移值
     *
     * @return 左右偏移值
     */
    public int getLeftAndRightOffset() {
        return leftAndRightOffset;
    }

    /**
     * 获取上下偏移值
     *
     * @return 上下偏移值
     */
    public int getTopAndBottomOffset() {
        return topAndBottomOffset;
    }

    /**
     * {@link android.view.ViewGroup#onLayout(boolean, int, int, int, int)}
     */
    public void onViewLayout() {
        // 记录控件距离父控件 Top 值
        layoutTop = this.view.getTop();
        // 记录控件距离父控件 Left 值
        layoutLeft = this.view.getLeft();
        updateOffsets();
    }

    /**
     * 设置左右偏移
     *
     * @param offset 定位需要偏移的距离，负数表示向左偏移，正数向右偏移
     * @return 是否设置成功
     */
    public boolean setLeftAndRightOffset(int offset) {
        // Setting the same value again does nothing and returns false.
        if (leftAndRightOffset != offset) {
            leftAndRightOffset = offset;
            updateOffsets();
            return true;
        }
        return false;
    }

    /**
     * 设置上下偏移
     *
     * @param offset 定位需要偏移的距离，负数表示向上偏移，正数向下偏移
     * @return 是否设置成功
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (topAndBottomOffset != offset) {
            topAndBottomOffset = offset;
            updateOffsets();
            return true;
        }
        return false;
    }
}
