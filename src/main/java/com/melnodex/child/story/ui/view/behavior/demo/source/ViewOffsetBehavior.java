/*
 * Keeps a top/bottom offset and a left/right offset for its child through an offset helper.
 * Offsets set before the first layout are held in the pending fields. onLayoutChild lays out the
 * child through layoutChild, creates the helper once, calls its onViewLayout, and then hands over
 * any pending offset. Subclasses override layoutChild to add work around the default layout, as
 * MainHeaderBehavior does.
 */
package com.melnodex.child.story.ui.view.behavior.demo.source;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Behavior will automatically sets up a {@link com.melnodex.child.story.ui.view.behavior.support.ViewOffsetHelper}
 * on a {@link View}.
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

	/**
	 * Null until the first onLayoutChild. Until then the getters return 0 and the setters queue
	 * their values.
	 */
	private com.melnodex.child.story.ui.view.behavior.support.ViewOffsetHelper offsetHelper;

	/**
	 * Zero means nothing is pending, so a pending offset of 0 is never forwarded.
	 */
	private int pendingTopOffset = 0;
	private int pendingLeftOffset = 0;

	/**
	 * 构造方法
	 */
	public ViewOffsetBehavior() {
	}

	/**
	 * Default constructor for instantiating ViewOffsetBehaviors.
	 */
	public ViewOffsetBehavior(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return 左右偏移
	 */
	public int getLeftAndRightOffset() {
		if (this.offsetHelper != null) {
			return this.offsetHelper.getLeftAndRightOffset();
		}
		return 0;
	}

	/**
	 * @return 上下偏移
	 */
	public int getTopAndBottomOffset() {
		if (this.offsetHelper != null) {
			return this.offsetHelper.getTopAndBottomOffset();
		}
		return 0;
	}

	/**
	 * 布局子视图
	 */
	protected void layoutChild(final CoordinatorLayout parent, final V child,
	                           final int layoutDirection) {
		// The default layout lets CoordinatorLayout place the child itself.
		parent.onLayoutChild(child, layoutDirection);
	}

	@Override
	public boolean onLayoutChild(final CoordinatorLayout parent, final V child,
	                             final int layoutDirection) {
		layoutChild(parent, child, layoutDirection);

		// Created once, for the first child laid out, and kept for later passes.
		if (this.offsetHelper == null) {
			this.offsetHelper = new com.melnodex.child.story.ui.view.behavior.support.ViewOffsetHelper(child);
		}
		this.offsetHelper.onViewLayout();

		// Now offset ourselves as required
		if (this.pendingTopOffset != 0) {
			this.offsetHelper.setTopAndBottomOffset(this.pendingTopOffset);
			this.pendingTopOffset = 0;
		}
		if (this.pendingLeftOffset != 0) {
			this.offsetHelper.setLeftAndRightOffset(this.pendingLeftOffset);
			this.pendingLeftOffset = 0;
		}

		// Returning true tells CoordinatorLayout that the behavior has laid out the child.
		return true;
	}

	/**
	 * 设置偏移左右
	 *
	 * @return TRUE/FALSE偏移是否改变
	 */
	public boolean setLeftAndRightOffset(final int offset) {
		if (this.offsetHelper != null) {
			return this.offsetHelper.setLeftAndRightOffset(offset);
		} else {
			// Before the first layout the value is queued and false is returned, because nothing
			// has moved yet.
			this.pendingLeftOffset = offset;
		}
		return false;
	}

	/**
	 * 设置偏移上下
	 *
	 * @return TRUE/FALSE偏移是否改变
	 */
	public boolean setTopAndBottomOffset(final int offset) {
		if (this.offsetHelper != null) {
			return this.offsetHelper.setTopAndBottomOffset(offset);
		} else {
			// Same queuing as the left/right setter; the value is applied after the next layout
			// pass.
			this.pendingTopOffset = offset;
		}
		return false;
	}
}
