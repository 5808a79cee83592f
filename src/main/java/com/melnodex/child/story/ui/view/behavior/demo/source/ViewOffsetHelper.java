package com.melnodex.child.story.ui.view.behavior.demo.source;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * 工具类可以方便操作View偏移
 * <p>
 * 这是一个委托实现内部布局使用的 {@link View#offsetLeftAndRight(int)} 和
 * {@link View#offsetTopAndBottom(int)} 但保持跟踪的总偏移。
 */
public class ViewOffsetHelper {

	private final View view;

	private int layoutTop;
	private int layoutLeft;
	private int offsetTop;
	private int offsetLeft;

	/**
	 * 构造方法
	 *
	 * @param view 视图
	 */
	public ViewOffsetHelper(final View view) {
		this.view = view;
	}

	/**
	 * 布局改变是调用，保存原始顶部和左侧位置
	 */
	public void onViewLayout() {
		// Now grab the intended top
		this.layoutTop = this.view.getTop();
		// Must run right after layout, while top and left are the plain layout position without
		// offsets.
		this.layoutLeft = this.view.getLeft();

		// 应用偏移量
		this.applyOffsets();
	}

	/**
	 * 应用偏移量
	 */
	private void applyOffsets() {
		// Moves by the gap between the target offset and the current shift, so repeated calls are
		// idempotent; e.g. layoutTop 100, top 120 and offsetTop 50 move the view by 30 to 150.
		ViewCompat.offsetTopAndBottom(this.view,
				(this.offsetTop - (this.view.getTop() - this.layoutTop)));
		ViewCompat.offsetLeftAndRight(this.view,
				(this.offsetLeft - (this.view.getLeft() - this.layoutLeft)));
	}

	/**
	 * 设置当前上下偏移量
	 *
	 * @param offset 偏移量
	 * @return TRUE/FALSE 偏移是否改变
	 */
	public boolean setTopAndBottomOffset(final int offset) {
		// An unchanged offset skips the move and returns false.
		if (this.offsetTop != offset) {
			this.offsetTop = offset;
			this.applyOffsets();
			return true;
		}
		return false;
	}

	/**
	 * 设置当前左右偏移量
	 *
	 * @param offset 偏移量
	 * @return TRUE/FALSE 偏移是否改变
	 */
	public boolean setLeftAndRightOffset(final int offset) {
		if (this.offsetLeft != offset) {
			this.offsetLeft = offset;
			this.applyOffsets();
			return true;
		}
		return false;
	}

	/**
	 * 上下
	 *
	 * @return the top and bottom offset value
	 * @see View#offsetTopAndBottom(int)
	 */
	public int getTopAndBottomOffset() {
		return this.offsetTop;
	}

	/**
	 * 左右
	 *
	 * @return the left and right offset value
	 * @see View#offsetLeftAndRight(int)
	 */
	public int getLeftAndRightOffset() {
		return this.offsetLeft;
	}

	/**
	 * @return 布局顶部位置
	 */
	public int getLayoutTop() {
		return this.layoutTop;
	}

	/**
	 * @return Left
	 */
	public int getLayoutLeft() {
		return this.layoutLeft;
	}

}
