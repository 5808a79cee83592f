/*
 * ViewPager subclass that installs DurationScroller through reflection on ViewPager's private
 * mScroller and sInterpolator fields, so page-change animation durations can be scaled. It also
 * catches IllegalArgumentException from touch handling and reports the event as not handled. If
 * reflection fails, the default scroller stays in place and scroller stays null.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixViewPager extends ViewPager {

	private DurationScroller scroller = null;

	public FixViewPager(Context context) {
		super(context);

		initScroller();
	}

	public FixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		initScroller();
	}

	private void initScroller() {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Field interpolator = ViewPager.class
					.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			// Reuses ViewPager's own interpolator, so only the duration changes.
			scroller = new DurationScroller(getContext(),
					(Interpolator) interpolator.get(null));
			mScroller.set(this, scroller);
		} catch (Exception e) {
			// keep the default scroller if reflection fails
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Returning false after the exception means the event is not intercepted.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// ignore IllegalArgumentException thrown while handling the touch event
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// Returning false after the exception means the event is not consumed.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// ignore IllegalArgumentException thrown while handling the touch event
			return false;
		}
	}

	public void setScrollDurationFactor(double factor) {
		scroller.setDurationFactor(factor);
	}

	public class DurationScroller extends Scroller {

		private double durationFactor = 1;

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

		/**
		 * Scales every later call to startScroll. A factor of 1 leaves durations unchanged.
		 */
		public void setDurationFactor(double factor) {
			durationFactor = factor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The duration is multiplied and truncated to int: 600 ms at factor 2 becomes 1200 ms,
			// and 250 ms at factor 0.5 becomes 125 ms.
			super.startScroll(startX, startY, dx, dy,
					(int) (duration * durationFactor));
		}
	}

}
