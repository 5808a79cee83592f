package com.melnodex.child.story.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.tablet.fragment.DuoModuleFragment;

/**
 * Keeps one module page per side bar tab (cartoon, song, story, mine, search, in the tab order)
 * and shows the selected one. Pages are made when first selected and kept after that.
 */
class TabletPagerAdapter {
    /**
     * The order must match the side bar: tab i shows TYPES[i]. For example, position 3 is the mine
     * page.
     */
    private static final String[] TYPES = {DuoModuleFragment.TYPE_CARTOON, DuoModuleFragment.TYPE_SONG,
            DuoModuleFragment.TYPE_STORY, DuoModuleFragment.TYPE_MINE, DuoModuleFragment.TYPE_SEARCH};

    private final FragmentManager fragmentManager;
    /**
     * An entry stays null until its tab is first chosen.
     */
    private final DuoModuleFragment[] fragments = new DuoModuleFragment[TYPES.length];
    /**
     * The value is -1 until the first tab is shown.
     */
    private int current = -1;

    TabletPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    void selectTab(int position) {
        // Choosing the current tab again runs no transaction, so the page keeps its state.
        if (position < 0 || position >= TYPES.length || position == current) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (current >= 0 && fragments[current] != null) {
            ft.hide(fragments[current]);
            // The hidden page is told it is no longer seen.
            fragments[current].setUserVisibleHint(false);
        }
        if (fragments[position] == null) {
            DuoModuleFragment frg = new DuoModuleFragment();
            Bundle b = new Bundle();
            // The page reads its kind from the "tag" argument. The same string is its fragment
            // tag.
            b.putString("tag", TYPES[position]);
            frg.setArguments(b);
            fragments[position] = frg;
            ft.add(R.id.tablet_root_view, frg, TYPES[position]);
        } else {
            ft.show(fragments[position]);
        }
        // As a pager does: the page shown is the one the user sees, which starts its loading.
        fragments[position].setUserVisibleHint(true);
        // Allowing state loss means a tab change after the state was saved does not throw.
        ft.commitAllowingStateLoss();
        current = position;
    }

    DuoModuleFragment getCurrentFragment() {
        // This returns null until a tab has been selected.
        return current < 0 ? null : fragments[current];
    }
}
