/*
 * RecyclerView with a pull-down stretch at the top. When it is scrolled to the top and dragged
 * down, its top padding grows by a quarter of the drag, up to scrollOverHeight, and on release the
 * padding animates back to zero. scrollOffset tracks vertical scroll from onScrolled deltas and
 * goes negative during the spring-back; each change is passed to the listener set by setListener.
 * With scrollOverHeight left at 0, touch handling is the default RecyclerView behaviour.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DuoRecycleView extends RecyclerView {

	private static final int DRAG_FACTOR = 4;
	/**
	 * Running sum of dy, clamped at -scrollOverHeight, and set to minus the padding while the
	 * animation runs.
	 */
	private int scrollOffset = 0;
	private int scrollOverHeight = 0;
	private boolean animating = false;
	private ValueAnimator animator = null;

	private boolean overScrolling = false;
	private int startY = 0;
	/**
	 * Y position where the current pull began; padding grows with the distance from it.
	 */
	private int touchDownY = 0;

	private OnScrollListener userScrollListener;

	private void initScrollListener() {
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// While animating, scroll deltas are neither counted nor forwarded, so the
				// reported offset comes only from the animation.
				if (!animating) {
					scrollOffset += dy;
					if (scrollOffset <= -scrollOverHeight) {
						scrollOffset = -scrollOverHeight;
					}
					if (userScrollListener != null) {
						userScrollListener.onScrolled(recyclerView, dx, dy);
					}
				}
			}
		});
	}

	public DuoRecycleView(Context context) {
		super(context);
		initScrollListener();
	}

	public DuoRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollListener();
	}

	public DuoRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollListener();
	}

	/**
	 * 取消回弹动画。
	 */
	private void cancelAnimation() {
		if (animator != null) {
			animator.cancel();
			// Also clears the running flag so touches are handled again.
			animator.end();
			animator = null;
			animating = false;
		}
	}

	public int getViewScrollY() {
		return scrollOffset;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// During the spring-back, every touch is consumed without reaching RecyclerView.
		if (animating) {
			return true;
		}

		if (scrollOverHeight == 0) { // 没有设置高度，不处理onTouch事件，使用默认事件。
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only when the content is at or above its top. OVER_SCROLL_NEVER hides
			// the platform edge glow while the padding stretches.
			if (getViewScrollY() <= 0 && !overScrolling) {
				overScrolling = true;
				touchDownY = (int) ev.getY();
				setOverScrollMode(OVER_SCROLL_NEVER);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final int y = (int) ev.getY();
			// A pull can also start mid-gesture once the content reaches the top, taking the
			// current Y as its origin.
			if (getViewScrollY() <= 0 && !overScrolling) {
				overScrolling = true;
				touchDownY = (int) ev.getY();
				setOverScrollMode(OVER_SCROLL_NEVER);
			}

			// Moving above the pull origin, or scrolling away from the top, ends the pull and
			// restores the edge glow.
			if ((y >= touchDownY && getViewScrollY() <= 0) == false && overScrolling) {
				overScrolling = false;
				setOverScrollMode(OVER_SCROLL_ALWAYS);
			}

			if (overScrolling && !animating && y > startY) {
				// A 200-pixel drag with DRAG_FACTOR 4 gives 50 pixels, capped at scrollOverHeight;
				// the value is applied as the top padding.
				final int bottomPadding = Math.min(scrollOverHeight, (y - touchDownY) / DRAG_FACTOR);
				setPadding(getPaddingLeft(), bottomPadding, getPaddingRight(), getPaddingBottom());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (overScrolling) {
				// 释放，执行回弹动画。
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // Android
																				// 2
					setPadding(getPaddingLeft(), -1 * scrollOverHeight, getPaddingRight(), getPaddingBottom());
					setOverScrollMode(OVER_SCROLL_ALWAYS);
					if (userScrollListener != null) {
						scrollOffset = 0;
						userScrollListener.onScrolled(this, 0, 0);
					}
					overScrolling = false;
				} else {
					// Android 3+，带有回弹动画。
					animator = ValueAnimator.ofInt(getPaddingTop(), 0);
					animator.setTarget(this);
					animator.setDuration(400).start();
					animating = true;
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							final int val = (Integer) animation.getAnimatedValue();
							// Left, right and bottom padding are set to 0 on every frame.
							setPadding(0, val, 0, 0);
							// 回弹时模拟onScrolled()的事件。
							if (userScrollListener != null) {
								scrollOffset = -val;
								userScrollListener.onScrolled(DuoRecycleView.this, 0, 0); // 0表示不滚动，只通知界面刷新。
							}
						}
					});
					animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							animating = false;
							setOverScrollMode(OVER_SCROLL_ALWAYS);
							if (userScrollListener != null) {
								// After the animation, the offset returns to 0 and the listener is
								// told one last time.
								scrollOffset = 0;
								userScrollListener.onScrolled(DuoRecycleView.this, 0, 0);
							}
							overScrolling = false;
							animator = null;
						}
					});
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps scrollOffset in step with programmatic scrolls.
		scrollOffset = y;
		super.scrollTo(x, y);
	}

	public void setListener(OnScrollListener listener) {
		this.userScrollListener = listener;
	}

	/**
	 * 设置超过滚动范围的高度。
	 * 
	 * @param height
	 *            拉动的最大距离。
	 */
	public void setScrollOverHeight(int height) {
		this.scrollOverHeight = height;
	}
}
