/*
 * Drives a header view's translationY between 0 and -sStickyHeight in response to nested scrolls,
 * touch release and the public expand and collapse calls. Drags from a NestedLinearLayout or a
 * RecyclerView move the header by a quarter of each scroll delta. On ACTION_UP the header snaps to
 * the nearer end through an OverScroller, which FlingRunnable steps one frame at a time.
 * layoutChild must run first, because it stores the weak references to the parent and the header
 * that every animation path reads. When an animation ends, syncState derives the state from the
 * final translation, and setState notifies the listener only when the state changes.
 */
package com.melnodex.child.story.ui.view.behavior.demo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.view.behavior.demo.source.NestedLinearLayout;
import com.melnodex.child.story.ui.view.behavior.demo.source.ViewOffsetBehavior;
import com.melnodex.child.story.util.DensityUtil;

import lib.core.ui.view.TextViewBinder;

import java.lang.ref.WeakReference;

/**
 * 头部Behavior
 */
public class MainHeaderBehavior extends ViewOffsetBehavior<View> {

	// 收缩状态
	private static final int STATE_COLLAPSED = 0;

	// 扩张状态
	private static final int STATE_EXPANDED = 1;
	// 短时间
	private static final int SHORT_DURATION = 300;
	// 长时间
	private static final int LONG_DURATION = 600;

	// 黏贴高度
	public static int sStickyHeight = TextViewBinder.getStatusBarHeight(App.getContext())
			+ DensityUtil.dip2px(30.0F);

	// 当前状态
	private int state = STATE_COLLAPSED;

	// 最后一个首先可见的位置
	private int lastFirstVisiblePosition = -1;

	// 滚动器
	private OverScroller scroller;

	// 标题是否可拖动
	private boolean headerDraggable = false;

	// 滚动动画Runnable
	private FlingRunnable flingRunnable;

	/**
	 * Receives onExpanded or onCollapsed from setState. It may be null, in which case state
	 * changes are not reported.
	 */
	private OnStateChangeListener listener;

	// 是否触及顶部
	private boolean reachedListTop;

	// 是否到达布局边界
	private boolean reachedCollapsed;

	/**
	 * Used only to build the OverScroller in initScroller; the no-argument constructor takes the
	 * application context instead.
	 */
	private Context context;

	// 父类viewgroup的弱引用
	private WeakReference<CoordinatorLayout> parentRef;

	// 头部弱引用
	private WeakReference<View> headerRef;

	/**
	 * 构造方法
	 */
	public MainHeaderBehavior() {
		this.context = App.getContext();
		this.initScroller();
	}

	/**
	 * 构造方法
	 */
	public MainHeaderBehavior(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initScroller();
	}

	/**
	 * 布局子视图并保存父布局和头部的弱引用
	 */
	@Override
	protected void layoutChild(final CoordinatorLayout parent, final View child,
	                           final int layoutDirection) {
		super.layoutChild(parent, child, layoutDirection);

		// Refreshed on every layout pass. headerRef is assigned only here, and the animation and
		// snap paths read the header through it, so they need at least one prior layout.
		parentRef = new WeakReference<>(parent);
		headerRef = new WeakReference<>(child);
	}

	/**
	 * 动画展开头部
	 */
	public void expand() {
		// Targets translation 0 over LONG_DURATION, but animateExpand does nothing unless
		// isExpanded() already returns true.
		this.animateExpand(LONG_DURATION);
	}

	/**
	 * 动画收起头部
	 */
	public void collapse() {
		// Targets -sStickyHeight over LONG_DURATION; animateCollapse acts only while isExpanded()
		// returns false.
		this.animateCollapse(LONG_DURATION);
	}

	/**
	 * @return 是否是扩张状态
	 */
	public boolean isExpanded() {
		return this.state == STATE_EXPANDED;
	}

	/**
	 * 初始化滚动器
	 */
	private void initScroller() {
		this.scroller = new OverScroller(this.context);
	}

	/**
	 * @return TRUE/FALSE 是半折叠状态
	 */
	private boolean isCollapsed(final View child) {
		// Uses an exact float comparison, so this is true only when the translation equals
		// -sStickyHeight exactly, as after clamping in onNestedPreScroll or after a finished
		// scroll to the collapsed end.
		return child.getTranslationY() == this.getCollapsedOffset();
	}

	/**
	 * 根据头部位置同步状态
	 */
	private void syncState(final View header) {
		// A translation of -sStickyHeight maps to STATE_EXPANDED, and any other translation maps
		// to STATE_COLLAPSED. isExpanded and the animate methods rely on this mapping.
		this.setState(this.isCollapsed(header) ? STATE_EXPANDED : STATE_COLLAPSED);
	}

	/**
	 * 设置状态
	 */
	private void setState(final int state) {
		// Repeated calls with the same state are ignored, so the listener hears each transition
		// once.
		if (this.state == state) {
			return;
		}

		this.state = state;
		if (this.listener == null) {
			return;
		}

		if (state == STATE_COLLAPSED) {
			this.listener.onCollapsed();
		} else {
			this.listener.onExpanded();
		}
    }

    /**
     * 动画展开
     */
    private void animateExpand(final int duration) {
        // Proceeds only when the state is STATE_EXPANDED and a header is attached. Any queued
        // FlingRunnable is removed first, so two runnables never step the shared scroller at once.
        if (!this.isExpanded() || this.headerRef.get() == null) {
            return;
        }

        if (this.flingRunnable != null) {
            this.headerRef.get().removeCallbacks(this.flingRunnable);
            this.flingRunnable = null;
        }

        this.scrollToExpanded(duration);
    }

    /**
     * 动画半折叠
     */
    private void animateCollapse(final int duration) {
        // Mirrors animateExpand, but proceeds only when the state is not STATE_EXPANDED, then
        // scrolls towards -sStickyHeight.
        if (this.isExpanded() || this.headerRef.get() == null) {
            return;
        }

        if (this.flingRunnable != null) {
            this.headerRef.get().removeCallbacks(this.flingRunnable);
            this.flingRunnable = null;
        }

        this.scrollToCollapsed(duration);
    }

    /**
     * @return 折叠偏移
     */
    private int getCollapsedOffset() {
        return -sStickyHeight;
    }

    /**
     * 吸附到最近的位置
     *
     * @param child the header
     */
    private void snapToNearest(final View child) {
        // Cancels a running animation so the snap starts from the header's current position.
        if (this.flingRunnable != null) {
            child.removeCallbacks(this.flingRunnable);
            this.flingRunnable = null;
        }

        // The threshold is a third of the way to the collapsed end. With sStickyHeight 90 the
        // threshold is -30, so a translation of -40 collapses and -20 expands.
        if (child.getTranslationY() < (this.getCollapsedOffset() / 3f)) {
            this.scrollToCollapsed(SHORT_DURATION);
        } else {
            this.scrollToExpanded(SHORT_DURATION);
        }
    }

    /**
     * 扩张
     *
     * @param duration the time to scroll in milliseconds
     */
    private void scrollToExpanded(final int duration) {
        final float startTrans = this.headerRef.get().getTranslationY();
        // Starts at the current translation with a delta of -start, so the scroll ends at 0. For
        // example, starting from -60 the delta is 60.
        this.scroller.startScroll(0, (int) startTrans, 0, (int) -startTrans, duration);
        this.continueScroll();
    }

    /**
     * 折叠
     *
     * @param duration the time to scroll in milliseconds
     */
    private void scrollToCollapsed(final int duration) {
        final int startTrans = (int) this.headerRef.get().getTranslationY();
        // This is the delta needed to reach -sStickyHeight. The start is truncated to an int, so a
        // fractional translation loses less than a pixel.
        final int distance = this.getCollapsedOffset() - startTrans;
        this.scroller.startScroll(0, startTrans, 0, distance, duration);
        this.continueScroll();
    }

    /**
     * 滚动未结束时投递动画，否则同步状态
     */
    private void continueScroll() {
        // computeScrollOffset returns true while the scroll is still running, and the first step
        // is then posted on the header's animation timeline. A scroll that has already finished
        // syncs the state at once.
        if (this.scroller.computeScrollOffset()) {
            this.flingRunnable = new FlingRunnable(this.parentRef.get(), this.headerRef.get());
            ViewCompat.postOnAnimation(this.headerRef.get(), this.flingRunnable);
        } else {
            this.syncState(this.headerRef.get());
        }
    }

    /**
     * 处理嵌套预滚动，平移头部
     */
    @Override
    public void onNestedPreScroll(final CoordinatorLayout parent, final View child,
                                  final View target, final int dx, final int dy, final int[] consumed) {
        super.onNestedPreScroll(parent, child, target, dx, dy, consumed);

        // The header moves a quarter of the scroll delta, so dy 40 shifts it by 10 pixels.
        // Positive dy moves it up.
        final float offset = (float) dy / 4f;

        // When the target is a NestedLinearLayout, the header always takes the move, clamped to
        // [-sStickyHeight, 0]. The whole dy is reported as consumed.
        if (target instanceof NestedLinearLayout) {
            float outTrans = child.getTranslationY() - offset;
            if (outTrans < this.getCollapsedOffset()) {
                outTrans = this.getCollapsedOffset();
            } else if (outTrans > 0) {
                outTrans = 0;
            }
            child.setTranslationY(outTrans);
            consumed[1] = dy;
        } else if (target instanceof RecyclerView) {
            // Requires the RecyclerView to use a LinearLayoutManager; any other layout manager
            // makes this cast throw.
            final LinearLayoutManager llManager = (LinearLayoutManager) ((RecyclerView) target)
                    .getLayoutManager();
            final int firstVisiblePosition = llManager
                    .findFirstCompletelyVisibleItemPosition();

            // Marks the list top only when the first fully visible item drops to 0 from a higher
            // position. Because lastFirstVisiblePosition starts at -1, a list that is already at
            // the top does not mark it.
            if (firstVisiblePosition == 0
                    && firstVisiblePosition < this.lastFirstVisiblePosition) {
                this.reachedListTop = true;
            }

            // The header moves only while item 0 is fully visible and canScrollHeader allows the
            // move. Reaching the collapsed end sets reachedCollapsed for later calls in the same
            // gesture.
            if (firstVisiblePosition == 0 && this.canScrollHeader(child, offset)) {
                float newOutTrans = child.getTranslationY() - offset;
                if (newOutTrans < this.getCollapsedOffset()) {
                    this.reachedCollapsed = true;
                    newOutTrans = this.getCollapsedOffset();
                } else if (newOutTrans > 0) {
                    newOutTrans = 0;
                }
                child.setTranslationY(newOutTrans);
                consumed[1] = dy;
            }

            // Remembered for the next call; onNestedPreFling resets it to -1.
            this.lastFirstVisiblePosition = firstVisiblePosition;
        }
    }

    /**
     * @param child    the header
     * @param velocity 本次滚动的偏移，> 0 向上，< 0 向下
     * @return 头部是否可以滚动
     */
    private boolean canScrollHeader(final View child, final float velocity) {
        // An upward scroll (positive offset) is allowed while the header has not yet reached
        // -sStickyHeight.
        if (velocity > 0 && child.getTranslationY() > this.getCollapsedOffset()) {
            return true;
        }

        // At the collapsed end, movement is allowed again only if this gesture itself drove the
        // header there.
        if (child.getTranslationY() == this.getCollapsedOffset() && this.reachedCollapsed) {
            return true;
        }

        // A downward scroll is allowed unless the list reached its top during this gesture. Both
        // flags are cleared on ACTION_DOWN.
        return velocity < 0 && !this.reachedListTop;
    }

    /**
     * 重置可见位置记录，isExpanded()为false时消费fling
     */
    @Override
    public boolean onNestedPreFling(@NonNull final CoordinatorLayout coordinatorLayout,
                                    @NonNull final View child, @NonNull final View target, final float velocityX,
                                    final float velocityY) {
        this.lastFirstVisiblePosition = -1;
        // Returns true, consuming the fling, whenever the state is not STATE_EXPANDED.
        return !this.isExpanded();
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout,
                                       final View child, final View directTargetChild, final View target, final int nestedScrollAxes) {
        // Accepts only vertical nested scrolls. With headerDraggable set, it also refuses them
        // while the state is STATE_EXPANDED.
        if (this.headerDraggable) {
            if ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
                return false;
            }

            return !this.isExpanded();
        }

        if ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
            return false;
        }

        return true;
    }

    /**
     * 抬起时吸附头部，按下时重置标记
     */
    @Override
    public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final View child,
                                         final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Lifting the finger snaps the header to whichever end is nearer.
                this.snapToNearest(child);
                break;
            case MotionEvent.ACTION_DOWN:
                // A new touch clears the per-gesture flags that canScrollHeader reads.
                this.reachedListTop = false;
                this.reachedCollapsed = false;
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(parent, child, ev);
    }

    /**
     * Advances the behavior's shared scroller each animation frame, copying its current y to the
     * header's translation. It reposts itself until the scroll ends, then syncs the state.
     */
    private class FlingRunnable implements Runnable {
        private final CoordinatorLayout parent;
        private final View header;

        FlingRunnable(final CoordinatorLayout parent, final View header) {
            this.parent = parent;
            this.header = header;
        }

        @Override
        public void run() {
            if (this.header == null || MainHeaderBehavior.this.scroller == null) {
                return;
            }

            if (MainHeaderBehavior.this.scroller.computeScrollOffset()) {
                this.header.setTranslationY(MainHeaderBehavior.this.scroller.getCurrY());
                ViewCompat.postOnAnimation(this.header, this);
            } else {
                MainHeaderBehavior.this.syncState(this.header);
            }
        }
    }

    /**
     * 设置头部拖拽
     */
    public void setHeaderDraggable(final boolean headerDraggable) {
        this.headerDraggable = headerDraggable;
    }

    /**
     * 状态扭转的监听
     */
    public interface OnStateChangeListener {
        // 扩张
        void onExpanded();

        // 折叠
        void onCollapsed();
    }

    /**
     * 状态扭转的监听
     */
    public void setListener(final OnStateChangeListener listener) {
        this.listener = listener;
    }
}
