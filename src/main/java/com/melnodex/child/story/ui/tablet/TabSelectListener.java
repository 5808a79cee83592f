/*
 * Connects the side bar navigator to the tablet pager adapter. Only a new selection switches
 * pages; unselect and reselect events do nothing.
 */
package com.melnodex.child.story.ui.tablet;

import com.melnodex.child.story.ui.tablet.navigation.DuoNavigator;

/**
 * Shows the page of the side bar tab that was chosen.
 */
class TabSelectListener implements DuoNavigator.TabSelectedListener {
    final TabletMainActivity activity;

    TabSelectListener(TabletMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(int position) {
        // The adapter ignores positions out of range and the page already shown, so repeated calls
        // are harmless.
        activity.pagerAdapter.selectTab(position);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }
}
