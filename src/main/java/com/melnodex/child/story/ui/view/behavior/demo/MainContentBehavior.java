/*
 * Positions a content view below a header in a CoordinatorLayout and moves it as the header
 * translates. The header is recognised only by the id R.id.header, and layoutDependsOn and
 * findFirstDependency both use that test. The sticky height is read from the static field in
 * MainHeaderBehavior, so the content and the header use the same travel distance.
 */
package com.melnodex.child.story.ui.view.behavior.demo;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.view.behavior.demo.source.HeaderScrollingViewBehavior;

import java.util.List;

/**
 * 内容区域Behavior
 */
public class MainContentBehavior extends HeaderScrollingViewBehavior {

	private Context context;

	public MainContentBehavior() {
	}

	public MainContentBehavior(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected View findFirstDependency(final List<View> views) {
		// Returns the first view that has the header id, or null if no view in the list has it.
		for (int i = 0, size = views.size(); i < size; i++) {
			final View view = views.get(i);
			if (isHeaderView(view)) {
				return view;
			}
		}
		return null;
	}

	private int getStickyHeight() {
		return MainHeaderBehavior.sStickyHeight;
	}

	private int getCollapseOffset() {
		return -MainHeaderBehavior.sStickyHeight;
	}

	private boolean isHeaderView(final View view) {
		return view != null && view.getId() == R.id.header;
	}

	@Override
	protected int getScrollRange(final View v) {
		// For the header, the range is its measured height less the sticky height, floored at 0.
		// For example, 600 - 100 gives 500, and a header shorter than the sticky height gives 0.
		return isHeaderView(v) ?
				Math.max(0, v.getMeasuredHeight() - getStickyHeight()) :
				super.getScrollRange(v);
	}

	@Override
	public boolean layoutDependsOn(final CoordinatorLayout parent, final View child,
	                               final View dependency) {
		return isHeaderView(dependency);
	}

	@Override
	public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child,
	                                      final View dependency) {
		// The ratio is 0 at header translation 0 and 1 at -sStickyHeight. With height 600, sticky
		// 100 and translation -50, the ratio is 0.5 and translateY is 250, so the child's top goes
		// to 350. Fully collapsed, the child sits at 100. Returning true tells CoordinatorLayout
		// that the child moved.
		final float ratioTransY = dependency.getTranslationY() / (float) getCollapseOffset();
		final float translateY = ratioTransY * (dependency.getHeight() - getStickyHeight());
		child.setY(dependency.getHeight() - translateY);

		return true;
	}

	private void applyHeaderParallax(final CoordinatorLayout parent, final View child,
	                                 final View dependency) {
		final float ratioParallax = -dependency.getTranslationY() / (float) getCollapseOffset();
		final float translateY = ratioParallax * getScrollRange(dependency);
		child.setTranslationY(translateY);
	}
}
