/*
 * Builds a bottom tab bar of equal-width tab views inside the activity's tab panel and switches
 * the fragment shown for the selected tab. attach must be called first: it stores the activity and
 * fragment manager, creates one tab view and one fragment per entry of the parallel arrays, and
 * then picks the starting tab. Every selection goes through selectTab, which toggles the floating
 * audio view on tab 2, applies the activity theme, swaps fragments by hiding and showing them,
 * notifies the listener, saves the index to preferences and restyles the icons and labels.
 * selectTabWhenReady holds an index until attach has run, and restoreLastTab then uses it.
 */
package com.melnodex.child.story.ui.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.share.ShareHelper;

import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.frg.BaseTabFrg;
import com.melnodex.child.story.ui.frg.CartoonStarFrg;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.frg.StudyHomeFrgN;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.util.NetworkStateUtil;

import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MainTabController implements View.OnClickListener {
    private static final String TAG = "maintabcontroller";
    private ThemeConfig user;
    private DdFragmentActivity activity;
    private LayoutInflater inflater;
    private int selectedColor = Color.parseColor("#01d9d8");
    private int normalColor = Color.parseColor("#898f9c");

    /**
     * Fragment class for each tab; the arrays below are indexed in step with it. Entry 3 is chosen
     * once, when the controller is constructed, so a later change to AccessHelper's answer has no
     * effect on an existing controller.
     */
    private Class<?>[] tabClasses = {MineTabFrg.class, BaseTabFrg.class,
            BaseTabFrg.class,
            AccessHelper.isAllowedOrDefault() ? StudyHomeFrgN.class : BaseTabFrg.class,
            CartoonStarFrg.class};
    // page type passed to each tab fragment
    private int[] tabPageTypes = {8, 23, 24, 25, 24};
    private int[] normalIcons = {R.drawable.main_tab_mine_normal,
            R.drawable.main_tab_look_normal, R.drawable.main_tab_listen_normal,
            R.drawable.main_tab_study_normal, R.drawable.main_tab_star_normal};
    private int[] selectedIcons = {R.drawable.main_tab_mine_selected,
            R.drawable.main_tab_look_selected,
            R.drawable.main_tab_listen_selected,
            R.drawable.main_tab_study_selected,
            R.drawable.main_tab_star_selected};
    private String[] tabNames = {"我的", KidsMode.VIDEO.getLabel(),
            KidsMode.AUDIO.getLabel(), KidsMode.STUDY.getLabel(), "动画明星"};

    /**
     * Index last passed to selectTab; it stays 0 until a tab is selected, and setUser compares it
     * with 0.
     */
    private int selectedIndex;
    /**
     * Tab requested through selectTabWhenReady before attach ran; -1 means none.
     */
    private int pendingIndex = -1;
    private boolean ready = false;
    private int tabCount = 0;

    private LinearLayout tabPanel = null;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<ImageView> iconViews = new ArrayList<ImageView>();
    private List<TextView> nameViews = new ArrayList<TextView>();

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private TabHost.OnTabChangeListener tabChangeListener = null;
    private FloatingAudioOuterView audioView;

    /**
     * Inflates one tab item with its normal icon and name and records both views for
     * updateTabStyles. Only index 2 inflates the stub into audioView, so selectTab depends on this
     * having run for that index.
     */
    private View createTabView(int index) {
        View convertView = inflater
                .inflate(R.layout.main_tab_item, null);
        ImageView tabicon = (ImageView) convertView
                .findViewById(R.id.iv_tab_icon);
        tabicon.setImageResource(normalIcons[index]);
        TextView tabname = (TextView) convertView.findViewById(R.id.iv_tab_name);
        tabname.setText(tabNames[index]);
        if (index == 2) {
            ViewStub stub = (ViewStub) convertView.findViewById(R.id.v_stub);
            audioView = (FloatingAudioOuterView) stub.inflate();
            audioView.setProgWidth(DensityUtil.dip2px(1f) + 1);
        }
        iconViews.add(tabicon);
        nameViews.add(tabname);
        return convertView;
    }

    private void initTabs() {
        inflater = LayoutInflater.from(activity);
        tabPanel = (LinearLayout) activity.findViewById(R.id.main_tab_panel);
        View view;
        // Zero width with weight 1 splits the panel width equally among the tabs.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        int size = tabClasses.length;
        tabCount = 0;
        iconViews.clear();
        nameViews.clear();
        for (int i = 0; i < size; i++) {
            view = createTabView(i);
            // The tag holds the tab index, which onClick parses back to select the tab.
            view.setTag(i);
            view.setOnClickListener(this);
            view.setBackgroundResource(R.color.white);
            tabPanel.addView(view, lp);

            Bundle bundle = new Bundle();
            bundle.putInt("pagetype", tabPageTypes[i]);
            bundle.putBoolean("showpadding", true);
            // Fragments are only instantiated here; switchFragment adds each one to the container
            // the first time it is shown.
            fragments.add(Fragment.instantiate(activity,
                    tabClasses[i].getName(), bundle));
            tabCount++;
        }
        // ready is set before restoring so that later selectTabWhenReady calls select at once
        // instead of storing a pending index.
        ready = true;
        restoreLastTab();
    }


    /**
     * Guards only against indices below 0 or above tabCount, then updates every piece of tab state
     * in turn.
     */
    private void selectTab(int id) {
        if (id < 0 || id > tabCount) {
            return;
        }
        // On tab 2 the floating audio view takes the place of the tab label; every other tab hides
        // it and shows the label again.
        if (id == 2) {
            audioView.setVisibility(View.VISIBLE);
            nameViews.get(2).setVisibility(View.INVISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
            nameViews.get(2).setVisibility(View.VISIBLE);
        }
        selectedIndex = id;
        if (activity != null) {
            // Tab 0 always gets true; any other tab uses the user's light-theme flag, or true
            // while no user has been set.
            if (user != null && id != 0) {
                activity.onPermissionResult(user.isLightTheme());
            } else {
                activity.onPermissionResult(true);
            }
        }
        switchFragment(R.id.realtabcontent, fragments.get(id), tabNames[id]);
        if (null != tabChangeListener) {
            tabChangeListener.onTabChanged(tabNames[id]);
        }
        // Saving the index here is what restoreLastTab reads back on the next attach.
        Prefs.putInt("key_last_close_tab", id);
        updateTabStyles(id);
        ShareHelper.onEventWithLabel("tab_melnodex_show", id + "");
    }

    /*
     * 关闭时打开最一次的tab
     */
    private void restoreLastTab() {
        // A pending index is used only if it lies between 1 and tabCount - 1; a value of 0 or one
        // out of range is cleared, and the saved or default tab is used instead.
        if (pendingIndex != -1) {
            if (pendingIndex > 0 && pendingIndex < tabCount) {
                selectTab(pendingIndex);
                return;
            } else
                pendingIndex = -1;
        }
        int id = Prefs.getInt(
                "key_last_close_tab", -1);
        // No saved tab means first run: channels starting with "com.melnodex.games" on their first
        // start open tab 3, otherwise MAIN_TAB_TYPE is 1-based (e.g. 2 selects index 1) and 0 or
        // less falls back to index 1.
        if (id == -1) {
            if (!StringUtils.isEmpty(AppConfig.ACTIVE_UMENG_CHANNEL)
                    && AppConfig.ACTIVE_UMENG_CHANNEL.startsWith("com.melnodex.games")
                    && Prefs.getInt("key_start_app_times", 0) <= 1) {
                id = 3;
            } else {
                if (AppConfig.MAIN_TAB_TYPE > 0)
                    id = AppConfig.MAIN_TAB_TYPE - 1;
                else
                    id = 1;

            }
        }
        // Without a network connection tab 0 replaces the saved or first-run choice. A valid
        // pending index has already returned above, so this check does not apply to it.
        if (!NetworkStateUtil.isConnected2()) {
            id = 0;
        }
        selectTab(id);
    }

    /**
     * Each tab gets its selected icon and color if its index matches and the normal ones
     * otherwise, so exactly one tab is highlighted when id is in range.
     */
    private void updateTabStyles(int id) {
        for (int i = 0; i < iconViews.size(); i++) {
            iconViews.get(i).setImageResource(i == id ? selectedIcons[i] : normalIcons[i]);
            nameViews.get(i).setTextColor(
                    i == id ? selectedColor : normalColor);
        }
    }

    public void attach(DdFragmentActivity activity) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        initTabs();
    }

    /**
     * After attach, out-of-range indices are ignored; before attach, any value is stored and
     * checked later by restoreLastTab.
     */
    public void selectTabWhenReady(int index) {
        if (ready) {
            if (index >= 0 && index < tabCount)
                selectTab(index);
        } else {
            pendingIndex = index;
        }
    }

    public void setOnTabChangeListener(TabHost.OnTabChangeListener changeListener) {
        this.tabChangeListener = changeListener;
    }

    /**
     * Does nothing if the target is already current. Otherwise it hides the current fragment, then
     * adds the target under the given tag if it is neither found by that tag nor added yet, and
     * shows it in the other cases. commitAllowingStateLoss lets the switch run even after the
     * activity has saved its state.
     */
    public void switchFragment(int container, Fragment to, String tag) {
        if (currentFragment != to) {
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            if (fragmentManager.findFragmentByTag(tag) == null) {
                if (!to.isAdded()) {
                    fragmentTransaction.add(container, to, tag);
                } else {
                    fragmentTransaction.show(to);
                }
            } else {
                fragmentTransaction.show(to);
            }
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = to;
        }
    }

    /**
     * Applies the theme at once unless tab 0 is selected, which keeps the forced light theme;
     * before attach, only the user is stored.
     */
    public void setUser(ThemeConfig user) {
        this.user = user;
        if (activity != null && user != null && selectedIndex != 0) {
            activity.onPermissionResult(user.isLightTheme());
        }
    }

    @Override
    public void onClick(View v) {
        // A view with no tag or a non-numeric tag throws, and the exception is logged instead of
        // being passed on.
        try {
            selectTab(Integer.parseInt(v.getTag().toString()));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }
}
