/*
 * Builds a vertical tab bar from a list of NavigatorItem values. Callers set animation, duration
 * and selected color and add items, then call populateTabs, which creates one DuoTag per item,
 * adds it to the scrolling tab container and selects index 0 without notifying. Clicks and
 * selectTab both go through switchTo, which either updates tab states at once or, when animation
 * is on, slides a shared indicator view from the old tab to the new one and updates states when
 * the slide ends. The locked flag blocks switches while a slide runs, and yOffset, fed by the
 * scroll view's listener, adjusts the slide's vertical coordinates for the current scroll.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melnodex.child.story.R;

import java.util.ArrayList;

/**
 * 侧边栏Layout
 */
public class DuoNavigator extends FrameLayout {

    private static final String TAG = "DuoNavigator";
    private FrameLayout container; // 本体
    private FrameLayout overlay;
    private LinearLayout tabContainer; // tab的layout
    private ObservableScrollView tabScroll; // tab容器

    /**
     * Receives selection changes; which method fires depends on whether the switch counts as a
     * user action, as decided in notifyListener.
     */
    public interface TabSelectedListener {
        void onTabSelected(int position);
        void onTabUnselected(int position); // 未选中
        void onTabReselected(int position); // 重复选中
    }

    /**
     * Listener whose methods do nothing, for callers that must pass a non-null listener but want
     * no callbacks.
     */
    public static class NoOpTabListener implements TabSelectedListener {

        @Override
        public void onTabSelected(int position) {
        }

        @Override
        public void onTabUnselected(int position) {
        }

        @Override
        public void onTabReselected(int position) {
        }
    }

    /**
     * Stays null until setTabSelectedListener is called; notifyListener skips all callbacks while
     * it is null.
     */
    private TabSelectedListener tabListener;

    public void setTabSelectedListener(@NonNull TabSelectedListener listener) {
        this.tabListener = listener;
    }

    private float indicatorOffset; // 指示器的偏移量
    /**
     * Index of the highlighted tab, or -1 after populateTabs resets it and before the first
     * switch; it is assigned only in updateTabStates.
     */
    private int selectedIndex; // 当前选中的index
    public final int NO_INDEX = -1;

    private boolean animate = false; // 是否开启动画

    /**
     * Created by populateTabs only when animate is true, inserted at index 0 of container so it
     * draws beneath later children, and kept GONE except during a slide.
     */
    View indicator; // 选中状态的指示器

    // 是否加锁
    boolean locked = false;

    /**
     * Vertical scroll position of tabScroll, updated on every scroll and subtracted from tab Y
     * values so the slide uses the tabs' visible positions, e.g. a tab at y=300 with 120px
     * scrolled is animated at y=180.
     */
    int yOffset = 0;

    private final int defaultDuration = 100; // 动画默认时长为100ms
    /**
     * Passed to setDuration in animateIndicator; starts at 100 ms.
     */
    private int animationDuration = 100;
    private int selectedColor = Color.WHITE; // 选中的颜色

    private ArrayList<NavigatorItem> items; // 数据源
    private ArrayList<DuoTag> tabs; // 所有的tab

    public DuoNavigator(@NonNull Context context) {
        this(context, null);
    }

    public DuoNavigator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both other constructors delegate here, so the item and tab lists and the inflated layout
     * exist whichever constructor is used.
     */
    public DuoNavigator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.items = new ArrayList<>();
        this.tabs = new ArrayList<>();
        initView(context);
    }

    /**
     * 初始化视图
     * @param context
     */
    private void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflates with attachToRoot true, so the returned view is this navigator and the lookups
        // below search its newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.tablet_navigator_layout, this, true);
        container = (FrameLayout) view.findViewById(R.id.navigator_container);
        overlay = (FrameLayout) view.findViewById(R.id.navigator_overlay);
        tabContainer = (LinearLayout) view.findViewById(R.id.navigator_tab_container);
        tabScroll = (ObservableScrollView) view.findViewById(R.id.navigator_tab_scroll);
        // Records only the new top scroll offset; animateIndicator reads it when building the
        // slide.
        tabScroll.setOnScrollChangeListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollChanged2(int l, int t, int oldL, int oldT) {
                yOffset = t;
            }
        });
        // View outlines exist from API 21 onward; BOUNDS makes the outline match the view's
        // rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
        setClipToPadding(false);
    }

    /**
     * 选中某个tab
     * @param position (从0开始)
     */
    public void selectTab(int position) {
        // Same as selectTab(position, true): the listener is notified and the change is treated as
        // a user action.
        selectTab(position, true);
    }

    /**
     * 选中某个tab
     * @param position (从0开始)
     * @param shouldNotify 是否需要通知回调事件
     */
    public void selectTab(int position, boolean shouldNotify) {
        // shouldNotify is also passed as userAction, so a notified programmatic selection takes
        // notifyListener's user-action branch and yields only onTabSelected.
        switchTo(position, false, shouldNotify, shouldNotify);
    }

    /**
     * 是否开启动画
     * @param animate boolean
     * @return 本指针
     */
    public DuoNavigator setAnimate(boolean animate) {
        // Read by populateTabs, which decides whether to create the indicator, and by switchTo on
        // every switch.
        this.animate = animate;
        return this;
    }

    /**
     * 设置动画时长
     * @param duration (ms)
     * @return 本指针
     */
    public DuoNavigator setAnimationDuration(int duration) {
        this.animationDuration = duration;

        return this;
    }

    /**
     * 设置被选中的颜色
     * @param color 颜色值
     * @return 本指针
     */
    public DuoNavigator setSelectedColor(int color) {
        this.selectedColor = color;
        return this;
    }

    /**
     * 添加一个item
     * @param item NavigatorItem
     * @return 本指针
     */
    public DuoNavigator addItem(@NonNull NavigatorItem item) {
        this.items.add(item);
        return this;
    }

    /**
     * 添加多个item
     * @param items ArrayList<NavigatorItem>
     * @return 本指针
     */
    public DuoNavigator addItems(@NonNull ArrayList<NavigatorItem> items) {
        this.items.addAll(items);
        return this;
    }

    /**
     * 初始化布局(所有设置都应该在此之前完成)
     */
    public void populateTabs() {
        // Resetting to -1 makes the following switchTo(0) a real change, so tab 0 gets highlighted
        // even if it was selected before.
        selectedIndex = -1;
        tabs.clear();
        if (animate) {
            // The indicator is a bare DuoTag filled with the selected color; it stays hidden until
            // animateIndicator shows it.
            indicator = new DuoTag(getContext());
            indicator.setBackgroundDrawable(new ColorDrawable(selectedColor));
            indicator.setVisibility(GONE);
            container.addView(indicator, 0);
        }

        for (NavigatorItem item : items) {
            addTab(item);
        }

        // firstTab forces the immediate path even with animation on, and both flags false mean no
        // listener call for this initial selection; with no items, updateTabStates highlights
        // nothing but still sets selectedIndex to 0.
        switchTo(0, true, false, false);
    }

    private void addTab(NavigatorItem item) {
        DuoTag tag = new DuoTag(getContext());
        tag.setIcon(item.getIcon(getContext()));
        tag.setInactiveIcon(item.getInactiveIcon(getContext()));
        // indexOf returns the first equal item, so if the same item appears twice both tabs get
        // the earlier position.
        tag.setPosition(items.indexOf(item));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position stored at creation identifies the tab; clicks always notify and
                // count as a user action.
                int index = ((DuoTag) v).getPosition();
                switchTo(index, false, true, true);
            }
        });
        tag.setup();
        tabs.add(tag);
        tabContainer.addView(tag);
    }

    /**
     * 切换tab
     * @param index 需要选中index
     */
    private void switchTo(int index, boolean firstTab, boolean shouldNotify, boolean userAction) {
        // While a slide is running, every switch request, clicks included, is dropped rather than
        // queued.
        if (locked) {
            return;
        }
        int position = this.selectedIndex;
        // Selecting the current tab changes nothing and only notifies, which notifyListener
        // reports as onTabSelected for user actions or onTabReselected otherwise.
        if (index == position) {
            if (shouldNotify) {
                notifyListener(position, index, userAction);
            }
        } else {
            // Without animation, or for the first selection from populateTabs, highlights move at
            // once and the listener is told right away.
            if (!animate || firstTab) {
                updateTabStates(index, position);
                if (shouldNotify) {
                    notifyListener(position, index, userAction);
                }
            } else {

                // 加入动画
                animateIndicator(index, position, shouldNotify, userAction);
            }
        }
    }

    /**
     * 动画效果
     * @param index Int
     * @param position Int
     */
    private void animateIndicator(final int index, final int position, final boolean shouldNotify, final boolean userAction) {

        DuoTag prevTab = tabs.get(position);
        final DuoTag newTab = tabs.get(index);

        // The old tab loses its fill immediately so only the moving indicator shows the color
        // during the slide; its deselect() waits for updateTabStates at the end.
        prevTab.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        indicator.setVisibility(VISIBLE);

        // Translation runs from the old tab's X and scroll-adjusted Y to the new tab's; e.g. tabs
        // at y=0 and y=200 with yOffset 50 slide the indicator from -50 to 150.
        TranslateAnimation anim = new TranslateAnimation(
                prevTab.getX(), newTab.getX(),
                prevTab.getY() - yOffset, newTab.getY() - yOffset);

        anim.setDuration(animationDuration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Locking at start makes switchTo ignore requests until onAnimationEnd unlocks.
                locked = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Highlighting, hiding the indicator and unlocking all happen before notifying, so
                // a listener that calls selectTab sees the new state and is not blocked by the
                // lock.
                updateTabStates(index, position);
                indicator.setVisibility(GONE);
                locked = false;
                if (shouldNotify) {
                    notifyListener(position, index, userAction);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // 开启动画
        indicator.startAnimation(anim);
    }


    /**
     * 更新tab状态
     * @param index
     * @param previousIndex
     */
    private void updateTabStates(int index, int previousIndex) {
        // -1 (no earlier selection) and indexes past the tab list are skipped, so the first
        // selection has nothing to clear.
        if (previousIndex != -1 && previousIndex < tabs.size()) {
            tabs.get(previousIndex).deselect();
            tabs.get(previousIndex).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (index >= 0 && index < tabs.size()) {
            tabs.get(index).select();
            tabs.get(index).setBackgroundDrawable(new ColorDrawable(selectedColor));
        }
        // Stored even when out of range, so the next switch compares against this value.
        this.selectedIndex = index;
    }

    /**
     * 通知回调
     * @param prevIndex
     * @param newIndex
     * @param userAction
     */
    final void notifyListener(int prevIndex, int newIndex, boolean userAction) {
        // User actions produce only onTabSelected, even when the same tab is picked again;
        // otherwise a repeated index gives onTabReselected, and a change gives onTabSelected for
        // the new index followed by onTabUnselected for the old one unless it was -1.
        if (tabListener != null) {
            if (userAction) {
                tabListener.onTabSelected(newIndex);
            } else {
                if (prevIndex == newIndex) {
                    tabListener.onTabReselected(prevIndex);
                } else {
                    tabListener.onTabSelected(newIndex);
                    if (prevIndex != -1) {
                        tabListener.onTabUnselected(prevIndex);
                    }
                }
            }
        }
    }
}
