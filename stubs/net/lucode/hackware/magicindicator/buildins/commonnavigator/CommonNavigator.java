// Stand-in for the MagicIndicator pager indicator library (net.lucode.hackware.magicindicator): a row of titles over a ViewPager with an indicator that follows the page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's titles in a row (sharing the width in adjust mode, else scrolling) with the
 * indicator drawn under them, and tells titles and indicator how the pages scroll.
 */
public class CommonNavigator extends FrameLayout {
    private final List<PositionData> positions = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private HorizontalScrollView scrollView;
    private int current;
    private float lastOffset;
    private int lastPosition = -1;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) return;
        if (this.adapter != null) this.adapter.setNavigator(null);
        this.adapter = adapter;
        if (adapter != null) adapter.setNavigator(this);
        init();
    }

    public void notifyDataSetChanged() {
        init();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void init() {
        removeAllViews();
        positions.clear();
        Context context = getContext();
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout layer = new FrameLayout(context);
        if (adapter != null) {
            indicator = adapter.getIndicator(context);
            if (indicator instanceof View) {
                layer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else {
            indicator = null;
        }
        layer.addView(titleContainer, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            scrollView = null;
            addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(layer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < count(); i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            if (!(title instanceof View)) continue;
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView((View) title, lp);
        }
        if (current >= count()) current = Math.max(0, count() - 1);
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            IPagerTitleView t = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == current) t.onSelected(i, count());
            else t.onDeselected(i, count());
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            PositionData d = new PositionData();
            d.left = v.getLeft();
            d.top = v.getTop();
            d.right = v.getRight();
            d.bottom = v.getBottom();
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView m = (IMeasurablePagerTitleView) v;
                d.contentLeft = m.getContentLeft();
                d.contentTop = m.getContentTop();
                d.contentRight = m.getContentRight();
                d.contentBottom = m.getContentBottom();
            } else {
                d.contentLeft = d.left;
                d.contentTop = d.top;
                d.contentRight = d.right;
                d.contentBottom = d.bottom;
            }
            positions.add(d);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(current, 0, 0);
        }
        scrollTo(current, 0);
    }

    private void scrollTo(int position, float offset) {
        if (scrollView == null || position >= positions.size()) return;
        PositionData d = positions.get(position);
        int center = d.left + d.width() / 2;
        if (position + 1 < positions.size()) {
            PositionData n = positions.get(position + 1);
            center += (int) ((n.left + n.width() / 2 - center) * offset);
        }
        // The title is always centred at once here, whereas the library scrolls it to a settable
        // pivot, the middle by default, and smooths the scroll unless told not to.
        scrollView.scrollTo(center - getWidth() / 2, 0);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleContainer == null) return;
        int n = titleContainer.getChildCount();
        if (position >= 0 && position < n) {
            boolean leftToRight = position == lastPosition ? positionOffset >= lastOffset : position > lastPosition;
            IPagerTitleView leaving = (IPagerTitleView) titleContainer.getChildAt(position);
            leaving.onLeave(position, n, positionOffset, leftToRight);
            if (position + 1 < n) {
                ((IPagerTitleView) titleContainer.getChildAt(position + 1)).onEnter(position + 1, n, positionOffset, leftToRight);
            }
        }
        lastPosition = position;
        lastOffset = positionOffset;
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        scrollTo(position, positionOffset);
    }

    public void onPageSelected(int position) {
        current = position;
        if (titleContainer != null) {
            int n = titleContainer.getChildCount();
            for (int i = 0; i < n; i++) {
                IPagerTitleView t = (IPagerTitleView) titleContainer.getChildAt(i);
                if (i == position) t.onSelected(i, n);
                else t.onDeselected(i, n);
            }
        }
        if (indicator != null) indicator.onPageSelected(position);
        if (!positions.isEmpty()) {
            if (indicator != null) indicator.onPageScrolled(position, 0, 0);
            scrollTo(position, 0);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }
}
