/*
 * A tabbed page: a ViewPager of fragments with a MagicIndicator title bar above it. Subclasses
 * call setTabs before the content view is built, because setupPager hands the already created
 * pagerAdapter to the ViewPager. Tabs live in three parallel lists indexed by position: types,
 * titles and fragments. Colours come from the fallback skin in onCreate and are refreshed by a
 * SkinReadyEvent on the main thread. Title views scale between 0.78 and 1 as pages move. Tabs
 * whose text was replaced by an icon size and centre the indicator from the width of
 * recommendTitle's text.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.ResultEvent;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.ui.adapter.CommonPagerAdapter;
import com.melnodex.child.story.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.StringUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseSwipeTabFragment extends BaseTitleFrg {

    /**
     * fragments, titles and titleIds are parallel: addTabs appends each tab to all three at the
     * same index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private List<Integer> titleIds = new ArrayList<>();
    /**
     * Applied when setupPager runs; selectTabById can change it while the pager does not exist
     * yet.
     */
    private int initialPage = 0;
    private ViewPager viewPager;

    /**
     * Defaults, replaced by the skin's nav colours in onCreate and again on each skin-ready event.
     */
    private int selectedColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#5d646f");

    /**
     * Stays null until setupPager runs with a context; the skin event calls notifyDataSetChanged
     * on it.
     */
    CommonNavigatorAdapter navigatorAdapter;

    private ImageView navBackground;

    /**
     * With a skin loaded, status-bar adjustment follows whether that skin is a light theme.
     */
    @Override
    protected boolean isStatusBarAdjustable() {
        if(null != skinConfig){
            return skinConfig.isLightTheme();
        }
        return super.isStatusBarAdjustable();
    }

    private ThemeConfig skinConfig;
    private CommonPagerAdapter pagerAdapter;

    private final String recommendTitle = "推荐";
    private final String vipTitle = "VIP";
    // Below this many tabs the navigator spreads them over the full width.
    private final int adjustModeLimit = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null fallback skin supplies both nav colours before any view is built.
        ThemeConfig config = AppConfig.SKIN_CONF.getFallbackTitle();
        if (null != config) {
            skinConfig = config;
            selectedColor = skinConfig.getNavSelectColor();
            normalColor = skinConfig.getNavNormalColor();
        }
    }

    /**
     * Null event data clears skinConfig but keeps the current colours. Otherwise the new colours
     * are stored, and notifyDataSetChanged rebuilds the title views and indicator so they read the
     * fresh colours.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(ResultEvent.SkinReadyEvent event) {
        Logger.d("lxpmoon", "onMsg_Skin_Ready");
        ThemeConfig data = event.getData();
        skinConfig = data;
        if (skinConfig == null) {
            return;
        }
        selectedColor = skinConfig.getNavSelectColor();
        normalColor = skinConfig.getNavNormalColor();
        navigatorAdapter.notifyDataSetChanged();

        if (null != navBackground) {
            navBackground.setBackgroundColor(selectedColor);
        }
    }

    /**
     * Left empty; createContentView applies its own offset to the indicator instead.
     */
    @Override
    protected void applyStatusBarHeight() {

    }

    @Override
    protected final View createContentView(ViewGroup group) {

        View contentView = getInflater().inflate(R.layout.fragment_swipetab_templete, group, false);

        setupPager(contentView);

        // The offset is taken from the host's request code. When positive, the indicator's top
        // margin becomes navigation_panel_height plus that offset; for example, 48 px plus 60
        // gives 108 px.
        int statusBarHeightOffset = 0;
        if(null != getPageHost()){
            statusBarHeightOffset = getPageHost().getRequestCode();
        }
        if (statusBarHeightOffset > 0) {
            View indicator = contentView.findViewById(R.id.nav_indicator);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            params.setMargins(params.leftMargin, getResources().getDimensionPixelSize
                    (R.dimen.navigation_panel_height) + statusBarHeightOffset, params.rightMargin,
                    params.bottomMargin);
            indicator.setLayoutParams(params);
        }

        clearBackground();
        return contentView;
    }

    private void setupPager(View view) {

        viewPager = view.findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());


        MagicIndicator magicIndicator = view.findViewById(R.id.nav_indicator);
        Context context = getContext();
        // Without a context the pager is set up but no navigator is built, so navigatorAdapter
        // stays null and initialPage is not applied.
        if (null == context) {
            return;
        }

        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode is fixed here from the number of titles present at this point.
        commonNavigator.setAdjustMode(shouldAdjustMode());
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return null == titles ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(selectedColor);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context ctx, final int position) {
                // Each title view reads the current colours, so a rebuild after a skin change
                // picks up the new ones.
                final ScaleTitleView colorTransitionPagerTitleView = new ScaleTitleView(ctx);
                colorTransitionPagerTitleView.setNormalColor(normalColor);
                colorTransitionPagerTitleView.setSelectedColor(selectedColor);
                colorTransitionPagerTitleView.setText(titles.get(position));

                // Scrolling titles get 8 dp side padding so they do not touch each other.
                if (!shouldAdjustMode()) {
                    colorTransitionPagerTitleView.setPadding(DensityUtil.dip2px(8.0f), 0, DensityUtil
                            .dip2px(8.0f), 0);
                }

                // Recommended and VIP tabs show an icon instead of their text.
                if (TextUtils.equals(titles.get(position), recommendTitle)) {
                    colorTransitionPagerTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_rec, 0,
                            0, 0);
                    colorTransitionPagerTitleView.setText("");
                } else if (TextUtils.equals(titles.get(position), vipTitle)) {
                    colorTransitionPagerTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_vip2, 0,
                            0, 0);
                    colorTransitionPagerTitleView.setText("");
                }
                // Text size is set on every tab, including icon tabs whose text was cleared.
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects its page, and the bound indicator follows.
                        viewPager.setCurrentItem(position);
                    }
                });
                return colorTransitionPagerTitleView;
            }
        };

        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Must run after the adapter is set, otherwise the pager has no pages to select.
        viewPager.setCurrentItem(initialPage);
    }

    /**
     * Example: 5 titles gives true, 6 gives false.
     */
    private boolean shouldAdjustMode() {
        return titles.size() < adjustModeLimit;
    }

    /**
     * Appends without clearing, so calling it twice leaves both sets of tabs; a null list only
     * updates initialPage.
     */
    protected void addTabs(List<FragmentTab> tabs, int initialIndex) {

        initialPage = initialIndex;

        if (null != tabs) {
            for (FragmentTab fragmentTab : tabs) {
                titleIds.add(fragmentTab.type);
                titles.add(fragmentTab.title);
                fragments.add(fragmentTab.fragment);
            }
        }
    }

    /**
     * Builds the pager adapter over the shared lists; it must come before createContentView so
     * setupPager has an adapter to install.
     */
    public void setTabs(List<FragmentTab> tabs, int initialIndex) {
        addTabs(tabs, initialIndex);

        pagerAdapter = new CommonPagerAdapter(this, fragments, titles);
    }

    /**
     * Finds the first tab whose type matches. Example: titleIds [3, 7, 9] with typeId 7 gives
     * index 1. Before the pager exists only a found index is stored as initialPage; afterwards the
     * index is passed straight to setCurrentItem.
     */
    protected void selectTabById(int typeId) {
        int index = -1;
        if (!CollectionUtil.isEmpty(titleIds) && typeId > 0) {
            for (int i = 0; i < titleIds.size(); i++) {
                if (titleIds.get(i) == typeId) {
                    index = i;
                    break;
                }
            }
        }

        if (null == viewPager) {
            if (index >= 0) {
                initialPage = index;
            }
        } else {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Selects the first page whose adapter title equals the given text. It does nothing if the
     * adapter or pager is missing, the title is empty, or no page matches.
     */
    protected void selectTabByTitle(String title) {
        if (null == pagerAdapter || null == viewPager || StringUtils.isEmpty(title)) {
            return;
        }

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (title.equals(pagerAdapter.getPageTitle(i))) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    /**
     * Forwards only page selection to onPageChanged; scroll events are ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            onPageChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Hook for subclasses, called with the newly selected position.
     */
    protected void onPageChanged(int position){

    }

    /**
     * A title view that grows as it is selected. For icon tabs it takes the indicator width from
     * recommendTitle's text and centres its icon on the canvas.
     */
    private class ScaleTitleView extends ColorTransitionPagerTitleView {

        public ScaleTitleView(Context context) {
            super(context);
            int absLeft = DensityUtil.dip2px(context, 0);
            setPadding(absLeft, 0, absLeft, 0);
        }

        /**
         * The scale of a fully unselected title; a selected one reaches 1.
         */
        final float minScale = 0.78f;

        @Override

        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

            super.onEnter(index, totalCount, enterPercent, leftToRight);

            // Example: enterPercent 0.5 gives 0.78 + 0.22 × 0.5 = 0.89.
            float scale = minScale + (1 - minScale) * enterPercent;

            setScaleX(scale);

            setScaleY(scale);
        }

        @Override

        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

            super.onLeave(index, totalCount, leavePercent, leftToRight);

            // Example: leavePercent 1 gives 1 - 0.22 = 0.78, back to the unselected size.
            float scale = 1 - (1 - minScale) * leavePercent;

            setScaleX(scale);

            setScaleY(scale);

        }

        @Override
        public int getContentLeft() {
            // When the text is empty, as for icon tabs, the indicator spans recommendTitle's text
            // width centred in the view. Example: left 100, width 120, content 40 gives 100 + 60 -
            // 20 = 140.
            if ("".compareToIgnoreCase(getText().toString()) == 0) {
                Rect bounds = new Rect();
                TextPaint textPaint = getPaint();
                textPaint.getTextBounds(recommendTitle, 0, recommendTitle.length(), bounds);
                int contentWidth = bounds.width();

                Logger.d("indicator", "getContentLeft text: " + getText() + " left: " + getLeft() + " width: " + getWidth() + " contentWidth: " + contentWidth);
                return getLeft() + getWidth() / 2 - contentWidth / 2;
            } else {
                return super.getContentLeft();
            }
        }

        @Override
        public int getContentRight() {
            // Same centring as getContentLeft; with left 100, width 120 and content 40 this gives
            // 180.
            if ("".compareToIgnoreCase(getText().toString()) == 0) {
                Rect bounds = new Rect();
                TextPaint textPaint = getPaint();
                textPaint.getTextBounds(recommendTitle, 0, recommendTitle.length(), bounds);
                int contentWidth = bounds.width();

                Logger.d("indicator", "getContentRight text: " + getText() + " left: " + getLeft() + " width: " + getWidth() + " contentWidth: " + contentWidth);
                return getLeft() + getWidth() / 2 + contentWidth / 2;
            } else {
                return super.getContentRight();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable drawableLeft = drawables[0];
            // Centers the left icon together with the text.
            if (drawableLeft != null) {
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                int drawablePadding = getCompoundDrawablePadding();
                String drawableText = getText().toString().trim();
                TextPaint textPaint = getPaint();
                int textWidth = (int) textPaint.measureText(drawableText);
                int bodyWidth = textWidth + drawableWidth + drawablePadding;
                canvas.save();
                // Shifts drawing by half the free width. Example: view width 120, no padding, icon
                // 40, no drawable padding and empty text give bodyWidth 40 and a shift of 40.
                canvas.translate((getWidth() - bodyWidth - getPaddingLeft() - getPaddingRight()) / 2, 0);
            }
            super.onDraw(canvas);
        }
    }
}
