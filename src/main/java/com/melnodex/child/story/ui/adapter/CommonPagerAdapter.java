/*
 * Serves a fixed list of fragments and titles to a ViewPager inside a parent fragment. It uses
 * that fragment's child fragment manager, so the pages belong to it.
 */
package com.melnodex.child.story.ui.adapter;

import android.support.v4.app.Fragment;

import com.melnodex.child.story.ui.frg.BaseFragment;

import java.util.List;

public class CommonPagerAdapter extends FragmentPagerAdapterEx {
    private List<Fragment> fragments;

    private List<String> titles;

    public CommonPagerAdapter(BaseFragment frg, List<Fragment> fragments, List<String> titles) {
        super(frg.getChildFragmentManager());
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // If the titles list is shorter than the fragments, the remaining pages get an empty
        // title.
        return titles.size() > position ? titles.get(position) : "";
    }
}
