/*
 * Contract for a list control that is told, per category id, about data loads, item removals and
 * tab or page selection. It also takes one listener for item events.
 */
package com.melnodex.child.story.ui.frg;

public interface ListControlCallback {

    interface ItemListener {
        /**
         * Each event carries its id, the list tag and the first and last visible positions.
         */
        void onItemEvent(ListControlCallback listControl, int
                eventId, int listTag, int firstVisible, int lastVisible);
    }

    void onDataLoaded(int categoryId);

    void onItemRemoved(int categoryId);

    void onTabSelected(int categoryId);

    void onPageSelected(int categoryId);

    void setItemListener(ItemListener listener);
}
