/*
 * A ViewPager that can slow its page-change scroll and that declines touch events while it has
 * nothing to page. Each constructor swaps ViewPager's private scroller for a DurationScroller
 * built with ViewPager's own static interpolator. setDurationn then sets that scroller's minimum
 * duration, which startScroll applies to every later page animation.
 */
package com.melnodex.child.story.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

import lib.common.base.log.Logger;

public class ScrollerViewPager extends ViewPager {
	private DurationScroller scroller = null;

	public ScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public ScrollerViewPager(Context context) {
		super(context);
		initScroller();
	}

	// Replaces ViewPager's private scroller via reflection so the paging duration can be controlled
	private void initScroller() {
		try {
			// If either field lookup or set fails, the exception is swallowed and the pager keeps
			// ViewPager's own scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = null;

			Field f = ViewPager.class.getDeclaredField("sInterpolator");
			f.setAccessible(true);
			// sInterpolator is static, so it is read with a null instance.
			sInterpolator = (Interpolator) f.get(null);

			scroller = new DurationScroller(getContext(), sInterpolator);
			mScroller.set(this, scroller);

		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Both touch handlers report the event unhandled when there are no pages, or when the
			// pager is on item 0 with no child views yet. An IndexOutOfBoundsException from
			// ViewPager is also treated as unhandled.
			if(getAdapter() == null || getAdapter().getCount() == 0){
				return false;
			}

			if(getCurrentItem() == 0 && getChildCount() == 0){
				return false;
			}

			return super.onInterceptTouchEvent(ev);
		}catch(IndexOutOfBoundsException e){
			return false;
		}	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if(getAdapter() == null || getAdapter().getCount() == 0){
				return false;
			}

			if(getCurrentItem() == 0 && getChildCount() == 0){
				return false;
			}
			
			return super.onTouchEvent(ev);
		}catch(IndexOutOfBoundsException e){
			return false;
		}	
	}

	public void setDurationn(int duration) {
		scroller.setDuration(duration);
	}

	/**
	 * 控制ViewPager滑动效果
	 * 
	 */
	public class DurationScroller extends Scroller {
		/**
		 * Minimum page-scroll time in milliseconds.
		 */
		private int duration = 1000;// default

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public DurationScroller(Context context) {
			super(context);
		}

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@SuppressLint("NewApi")
		public DurationScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
								int dontUse) {
			Logger.d("TAG_VIEWPAGER", "duration: " + dontUse);
			// The duration is the larger of the set minimum and twice ViewPager's request. With
			// the default 1000, a request of 300 ms gives 1000 ms and a request of 600 ms gives
			// 1200 ms.
			super.startScroll(startX, startY, dx, dy, Math.max(duration, dontUse * 2));
		}
	}
}
