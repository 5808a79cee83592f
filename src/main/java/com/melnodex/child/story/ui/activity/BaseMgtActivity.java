/*
 * Base screen for managing tabbed lists. Subclasses supply a title, tab labels and BaseManageFrg
 * pages, and this class wires them into a view pager with a top indicator and a shared edit bar.
 * onCreate calls the hooks in a fixed order: onSetupViews, provideTitle, addTitles, initIndicator,
 * then initPager (which calls addFragments), then onInitExtras. The edit, select-all and delete
 * buttons act on the fragment at currentPosition, and fragments report back through the
 * ManageListener callbacks. EventBus events refresh a storage-size line once a subclass has made
 * it visible.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.BeanChangeEvent;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.view.NoScrollViewPager;
import com.melnodex.child.story.util.FileUtils;
import com.umeng.message.PushAgent;

import lib.common.base.io.StorageUtils;
import com.melnodex.base.utils.ToastUtil;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseMgtActivity extends DdFragmentActivity implements View.OnClickListener,
        BaseManageFrg.ManageListener {
    /**
     * Tab labels filled by addTitles. Label i names fragment i, and the indicator takes its tab
     * count from this list.
     */
    protected ArrayList<String> titles = new ArrayList<>();
    /**
     * Title views created by the indicator, stored by position so that edit mode can recolor every
     * tab except the current one.
     */
    ArrayList<ColorTransitionPagerTitleView> titleViews = new ArrayList<>();
    private ArrayList<BaseManageFrg> fragments = new ArrayList<>();
    /**
     * True while the edit bar is shown. While set, tab clicks are refused and pager swiping is
     * locked.
     */
    private boolean editMode = false;
    /**
     * Read only in initIndicator, so it must be changed before onCreate reaches that call, for
     * example from onSetupViews.
     */
    private boolean indicatorEnabled = true;
    /**
     * Index of the visible page. It starts at 0 and changes only in the pager's onPageSelected,
     * and every button action targets the fragment at this index.
     */
    private int currentPosition;
    private View editBar;
    private View editDivider;
    private TextView sizeText;
    private TextView editButton;
    private TextView selectAllButton;
    private TextView deleteButton;
    protected NoScrollViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_edit_activity);

        // A positive value from getRequestCode is added to the back button's top margin. Zero or a
        // negative value leaves the layout untouched.
        int requestCode = getRequestCode();
        if (requestCode > 0) {
            View back = findViewById(R.id.v_back);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) back.getLayoutParams();
            layoutParams.topMargin += requestCode;
            back.setLayoutParams(layoutParams);
        }

        viewPager = findViewById(R.id.view_pager);
        findViewById(R.id.v_back).setOnClickListener(this);
        editBar = findViewById(R.id.v_edit);
        editDivider = findViewById(R.id.divider_edit);
        editButton = findViewById(R.id.tv_edit);
        selectAllButton = findViewById(R.id.tv_all);
        deleteButton = findViewById(R.id.tv_del);
        sizeText = findViewById(R.id.tv_size);

        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // This hook runs after the edit views are bound but before the title, indicator and pager
        // are set up.
        onSetupViews();

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(provideTitle());

        // Must run before initIndicator, because the navigator adapter reads titles for both its
        // count and its labels.
        addTitles(titles);
        initIndicator();
        initPager();
        onInitExtras();

        // Registered here and unregistered in onDestroy. The two @Subscribe methods at the end of
        // the class rely on this registration.
        EventBus.getDefault().register(this);
        PushAgent.getInstance(this).onAppStart();

        // light status bar, content laid out behind the system bars
        int targetBuild = Build.VERSION_CODES.LOLLIPOP;
        int minStatusBar = getMinStatusBarSdk();
        // The flags are set only when the SDK is at least the larger of LOLLIPOP and
        // getMinStatusBarSdk(). With this class's value of M, that means API 23 and up.
        if (Build.VERSION.SDK_INT >= Math.max(targetBuild, minStatusBar)) {
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            getWindow().getDecorView().setSystemUiVisibility(option);
        }

    }

    @Override
    protected int getMinStatusBarSdk() {
        return Build.VERSION_CODES.M;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void onSetupViews() {

    }

    protected void onInitExtras() {

    }

    protected String provideTitle() {
        return "观看历史";
    }

    protected void addFragments(ArrayList<BaseManageFrg> frgs) {

    }

    /**
     * Only the fragment at currentPosition is asked to delete.
     */
    private void deleteCurrent() {
        BaseManageFrg frg = fragments.get(currentPosition);
        frg.delete();
    }

    /**
     * Flips editMode and brings the UI in line with it: the button label, the edit bar and its
     * divider, the current fragment's edit state, pager swiping and the colors of the other tabs.
     * Called from the edit button, from the back key and from onListEmpty.
     */
    private void toggleEditMode() {
        // XOR with true inverts the flag: false becomes true and true becomes false.
        editMode ^= true;

        editButton.setText(getString(editMode ? R.string.his_edit_cancel : R.string.his_edit));
        editBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        editDivider.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (editMode) {
            fragments.get(currentPosition).setEditMode(true);
            viewPager.setNoScroll(true);
            updateTitleColors(false);
        } else {
            fragments.get(currentPosition).setEditMode(false);
            viewPager.setNoScroll(false);
            updateTitleColors(true);
        }
    }

    protected void onPageChanged(int position) {

    }

    private void initIndicator() {
        MagicIndicator indicator = findViewById(R.id.v_indicator);
        // With the indicator disabled, the bar is only resized to the mgr_back_margin_top height.
        // No navigator is attached and it is not bound to the pager.
        if (!isIndicatorEnabled()) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.mgr_back_margin_top);
            indicator.setLayoutParams(params);
            return;
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResources().getColor(R.color.btn_text_color_blue));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.edit_pager_text_normal));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.btn_text_color_blue));
                colorTransitionPagerTitleView.setText(titles.get(position));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching tabs is refused while editing, so the edit state stays on the
                        // fragment that was put into edit mode.
                        if (editMode) {
                            ToastUtil.show("目前正在编辑状态，无法切换");
                            return;
                        }
                        viewPager.setCurrentItem(position);
                    }
                });
                // The view is inserted at its own index so that updateTitleColors can match view i
                // with page i.
                titleViews.add(position, colorTransitionPagerTitleView);
                return colorTransitionPagerTitleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Binds the indicator to the pager so the indicator follows page scrolls and selections.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void initPager() {
        // addFragments fills the same list the adapter serves, so pager pages and button actions
        // refer to the same fragment objects.
        addFragments(fragments);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int index) {
                return fragments.get(index);
            }

        });
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPosition is updated before the hook is called, so subclasses already see
                // the new index in onPageChanged.
                currentPosition = position;
                onPageChanged(position);
            }
        });

    }

    private boolean isIndicatorEnabled() {
        return indicatorEnabled;
    }

    public void setIndicatorEnabled(boolean indicatorEnabled) {
        this.indicatorEnabled = indicatorEnabled;
    }

    protected void addTitles(ArrayList<String> titles) {

    }

    /**
     * Recolors every tab except the current one: edit_pager_text_normal when normal is true,
     * edit_pager_text_unedit otherwise. The current tab is skipped so it keeps its selected color.
     */
    private void updateTitleColors(boolean normal) {
        if (titleViews == null || titleViews.size() == 0) {
            return;
        }
        for (int i = 0; i < titleViews.size(); i++) {
            ColorTransitionPagerTitleView view = titleViews.get(i);
            if (view == null || currentPosition == i) {
                continue;
            }
            view.setTextColor(getResources().getColor(normal ? R.color.edit_pager_text_normal : R.color.edit_pager_text_unedit));
        }
    }

    /**
     * Edit mode may start only when the current fragment reports at least one item. Otherwise a
     * toast is shown and false is returned.
     */
    private boolean hasWatchRecords() {
        if (fragments.get(currentPosition).getItemCount() > 0) {
            return true;
        }
        ToastUtil.show("您还没有观看记录，无法编辑，快去观看吧");
        return false;
    }

    /**
     * Showing the line also fills it at once, because updateSizeText does nothing while the line
     * is hidden.
     */
    public void setSizeVisible(boolean visible) {
        if (visible) {
            sizeText.setVisibility(View.VISIBLE);
            updateSizeText();
        } else {
            sizeText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds FileUtils.getCachedFilesSize and getTotalCacheSize, formats the sum, and puts it with
     * the free SD space into remain_space. An empty formatted size is shown as 0B.
     */
    public void updateSizeText() {
        // Returns early while the line is hidden, so event-driven refreshes do no file-size work
        // then.
        if (sizeText.getVisibility() != View.VISIBLE) {
            return;
        }
        String filesSize = StorageUtils.formatSize(FileUtils.getCachedFilesSize() + FileUtils.getTotalCacheSize());
        String sd_available = FileUtils.getSdCardAvailableSizeText();
        sizeText.setText(String.format(getResources().getString(R.string.remain_space), TextUtils.isEmpty(filesSize) ? "0B" : filesSize, sd_available));
    }

    @Override
    public void onListEmpty() {
        toggleEditMode();
    }

    @Override
    public void onSelectionChanged(int total, int count) {
        if (count == total) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText("全选");
        }

        if (count == 0) {
            deleteButton.setText("删除");
            deleteButton.setTextColor(Color.parseColor("#80ff6e6e"));
        } else {
            deleteButton.setText(String.format(getResources().getString(R.string.his_del_count), count));
            deleteButton.setTextColor(Color.parseColor("#ff6e6e"));
        }
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            toggleEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_back: {
                finish();
                break;
            }
            case R.id.tv_edit: {
                // The edit button toggles only when the current page has items, so cancelling also
                // goes through this check.
                if (hasWatchRecords()) {
                    toggleEditMode();
                }
                break;
            }
            case R.id.tv_all: {
                fragments.get(currentPosition).toggleSelectAll();
                break;
            }
            case R.id.tv_del: {
                deleteCurrent();
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanChangeEvent.NullBean event) {
        updateSizeText();
    }

    // 防止频繁访问
    private static final long updSpan = 6 * 1000;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdateUI(BeanChangeEvent.FailedBean event) {
        if (ClickDebouncer.isAllowedWithin("DownUpdateF", updSpan)) {
            updateSizeText();
        }
    }

}
