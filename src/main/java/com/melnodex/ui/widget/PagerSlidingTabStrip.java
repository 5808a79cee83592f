/*
 * Builds one tab view per adapter page inside a horizontal LinearLayout, the only child of this
 * scroll view. An inner page listener keeps three things in step with the pager: the scroll
 * position, which keeps the current tab centred; the underline, which onDraw places between the
 * current tab and the next according to the scroll offset; and the selected tab's colour.
 * setViewPager must be called before anything that reads the pager. The listener passes every
 * event on to an optional delegate afterwards.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one per page, showing the page title (or its icon when the
 * adapter is a {@link TabIconProvider}), with a line under the current page that follows the
 * pager's scrolling. Tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that gives a tab icon for each page. */
    public interface TabIconProvider {
        /**
         * Gives the drawable resource id shown in that page's ImageButton tab.
         */
        int getPageIconResId(int position);
    }

    /**
     * Used for the underline and for the selected title's text.
     */
    private static final int SELECTED_COLOR = 0xFFF98E7A;

    /**
     * The tabs are its children in page order, so a child index equals a page position.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private boolean shouldExpand = false;
    /**
     * Both come from onPageScrolled: the page on the left of the scroll and how far it has moved
     * toward the next page, from 0 to 1.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width, which the weights used in
        // expand mode need.
        setFillViewport(true);
        // A scroll view skips onDraw by default; this turns it on so the underline gets painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // 3 dp and 16 dp converted to pixels. The cast truncates, so at density 1.5 the underline
        // is 4 px.
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /** Tabs share the strip's width equally instead of taking their own width. */
    public void setShouldExpand(boolean shouldExpand) {
        // Tabs are rebuilt only when a pager is set; before that, the flag takes effect in
        // setViewPager.
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /** The listener that is also told of the pager's page changes. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Tabs are built from the adapter, so one must be attached before this call.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        // The underline starts on the pager's current page before any scroll event arrives.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Rebuilding from scratch drops the old tabs and their click listeners.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            // One check on the adapter decides the kind of every tab: either all icons or all
            // titles.
            if (adapter instanceof TabIconProvider) {
                ImageButton b = new ImageButton(getContext());
                b.setImageResource(((TabIconProvider) adapter).getPageIconResId(i));
                b.setBackgroundColor(Color.TRANSPARENT);
                tab = b;
            } else {
                TextView t = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                t.setText(title == null ? "" : title);
                t.setGravity(Gravity.CENTER);
                t.setSingleLine();
                tab = t;
            }
            // The index is copied to a final local so the click listener can capture it.
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // Expand mode gives every tab width 0 and weight 1, so the tabs split the container's
            // width equally.
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            // Each index is compared with the pager's current item. Every tab gets the selected
            // state, but only TextView tabs get the colour.
            v.setSelected(i == pager.getCurrentItem());
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == pager.getCurrentItem() ? SELECTED_COLOR : Color.DKGRAY);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. Example: tab left 500, tab width 100, strip width 400 and offset 0
            // give 500 - 150 = 350. Tabs near the start give a negative value, which is clamped to
            // 0.
            scrollTo(Math.max(0, tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Example: an offset of 0.25 between tabs spanning 0 to 100 and 100 to 250 draws the line
        // from 25 to 137.5.
        if (currentOffset > 0f && next != null) {
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        // Drawn along the bottom edge in content coordinates, so it moves with the tabs as the
        // strip scrolls.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly while a page moves. position is the left-hand page, so the
            // underline and the scroll both move toward the next tab.
            currentPosition = position;
            currentOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The pixel offset scales with the current tab's width, so the strip scrolls
                // smoothly along with the page.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Recolours the tabs once the pager reports a new current page.
            updateTabStyles();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the scroll settles, the strip snaps so the current tab is centred with no
            // leftover offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
