/*
 * Feeds a ViewPager from a replaceable fragment list while keeping the state adapter's own
 * bookkeeping in step. getItemPosition reports fragments no longer in the list as gone, so after
 * setFragments the pager destroys them. destroyItem hands listed fragments to the base class and
 * removes all others at once. instantiateItem adds the listed fragment directly when the base
 * class returns a different one for that position.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment PagerAdapter
 */

public class VideoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The adapter keeps its own list of fragment references rather than the caller's list.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private FragmentManager fragmentManager;

    public VideoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        fragmentManager = fm;

        // A null list leaves the adapter with no pages.
        if (fragments == null) {
            return;
        }
        this.fragments.addAll(fragments);
    }

    public void setFragments(List<Fragment> newFragments) {
        // A null argument is ignored, while an empty list clears every page.
        if (newFragments == null) {
            return;
        }

        fragments.clear();
        fragments.addAll(newFragments);
        // Makes the pager query getItemPosition for each page it shows.
        notifyDataSetChanged();
    }

    /**
     * A fragment keeps its index only while it is added and still listed; otherwise POSITION_NONE
     * makes the pager destroy and recreate that page.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // 如果在显示状态 且 在缓存中，返回查找到的位置

        return ((Fragment) object).isAdded() && fragments.contains(object) ?
                fragments.indexOf(object) : POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the base class saves no page state to restore later.
        return null;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        Fragment fg = (Fragment) object;
        // 在缓存中的Fragment交给父类处理
        // 其它的直接remove
        if (fragments.contains(fg)) {
            super.destroyItem(container, position, object);
        } else {
            // Fragments no longer listed are removed immediately in a transaction that allows
            // state loss.
            fragmentManager.beginTransaction().remove(fg).commitNowAllowingStateLoss();
        }
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class may return a fragment it cached earlier for this position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        Fragment actualFragment = fragments.get(position);
        // The same instance means the listed fragment is already in place.
        if (fragment == actualFragment) {
            // 缓存 则直接返回
            return fragment;
        }

        // 新的fragment添加时，需要用fragmentManager add
        fragmentManager.beginTransaction().add(container.getId(), actualFragment)
                .commitNowAllowingStateLoss();
        // Adding it at once attaches the listed fragment to the pager container instead of the
        // base class's result.
        return actualFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
