/*
 * Turns this LinearLayout's own vertical touch drags into nested pre-scroll events, so a
 * CoordinatorLayout behavior can react to drags on a layout that does not scroll. Every
 * NestedScrollingChild method delegates to a single NestedScrollingChildHelper. onTouchEvent
 * starts a vertical nested scroll on down, reports each move delta as a pre-scroll, and stops on
 * up or cancel. Nested scrolling is enabled in the constructor, because the helper does not
 * dispatch while it is disabled.
 */
package com.melnodex.child.story.ui.view.behavior.demo.source;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A own linear layout to handle touch/scroll events
 */
public class NestedLinearLayout extends LinearLayout implements NestedScrollingChild {

	private int lastTouchY;
	private NestedScrollingChildHelper childHelper;

	/**
	 * Output arrays reused by dispatchNestedPreScroll, so no allocation happens per move event.
	 * Index 1 holds the vertical value.
	 */
	private final int[] scrollOffset = new int[2];
	private final int[] scrollConsumed = new int[2];

	/**
	 * 构造方法
	 */
	public NestedLinearLayout(final Context context) {
		this(context, null);
	}

	/**
	 * 构造方法
	 */
	public NestedLinearLayout(final Context context, @Nullable final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造方法
	 */
	public NestedLinearLayout(final Context context, @Nullable final AttributeSet attrs,
	                          final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setNestedScrollingEnabled(true);
	}

	/**
	 * @return 嵌套滚动辅助类
	 */
	private NestedScrollingChildHelper getScrollingChildHelper() {
		// Created on first use. Every delegate, including the constructor's
		// setNestedScrollingEnabled call, goes through this getter, so none of them sees a null
		// helper.
		if (this.childHelper == null) {
			this.childHelper = new NestedScrollingChildHelper(this);
		}
		return this.childHelper;
	}

	@Override
	public boolean dispatchNestedFling(final float velocityX, final float velocityY,
	                                   final boolean consumed) {
		return this.getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
		return this.getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed,
	                                       final int[] offsetInWindow) {
		return this.getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed,
				offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed,
	                                    final int dxUnconsumed, final int dyUnconsumed, final int[] offsetInWindow) {
		return this.getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
				dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return this.getScrollingChildHelper().hasNestedScrollingParent();
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return this.getScrollingChildHelper().isNestedScrollingEnabled();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Records the start point, and startNestedScroll looks for an ancestor that
				// accepts vertical scrolling.
				this.lastTouchY = (int) event.getY();
				this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
				break;
			case MotionEvent.ACTION_MOVE:
				final int y = (int) event.getY();
				// Positive when the finger moves up; for example, lastTouchY 500 and y 480 give dy
				// 20.
				final int dy = this.lastTouchY - y;
				this.lastTouchY = y;

				// When the parent consumed part of the scroll, the window offset it reports is
				// subtracted. The next delta is then measured from where the view now sits.
				if (this.dispatchNestedPreScroll(0, dy, this.scrollConsumed, this.scrollOffset)) {
					this.lastTouchY -= this.scrollOffset[1];
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.stopNestedScroll();
				break;
			default:
				break;
		}
		// Always claims the event, so the layout keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	@Override
	public void setNestedScrollingEnabled(final boolean enabled) {
		this.getScrollingChildHelper().setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(final int axes) {
		return this.getScrollingChildHelper().startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		this.getScrollingChildHelper().stopNestedScroll();
	}
}
