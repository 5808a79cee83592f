/*
 * Builds its layout in code: a TabLayout over a ViewPager whose pages are BuyListFrg lists, one
 * per entry of CATEGORIES, each tab labelled from TITLES at the same index.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.melnodex.child.story.ui.frg.BuyListFrg;

/**
 * 已购买: the user's purchases in three tabs, video (15), audio (1) and study (27).
 */
public class BuyActivity extends DdFragmentActivity {
    /**
     * CATEGORIES and TITLES are read by the same position, so both must keep the same length and
     * order; getCount uses CATEGORIES' length.
     */
    private static final int[] CATEGORIES = {15, 1, 27};
    private static final String[] TITLES = {"视频", "有声", "学习"};

    public static void start(Activity act) {
        act.startActivity(new Intent(act, BuyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        ViewPager pager = new ViewPager(this);
        // The fragment manager places pager pages by the pager's view id, so the pager needs a
        // real id.
        pager.setId(View.generateViewId());
        root.addView(tabs, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 makes the pager fill the space left below the tabs.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return BuyListFrg.newInstance(CATEGORIES[position]);
            }

            @Override
            public int getCount() {
                return CATEGORIES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Builds the tabs from getPageTitle and keeps tab and page selection in step.
        tabs.setupWithViewPager(pager);
    }
}
