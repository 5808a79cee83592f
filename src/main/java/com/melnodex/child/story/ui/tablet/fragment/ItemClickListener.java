package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.ui.tablet.adapter.ModuleAdapter;

/**
 * A row of the module list was chosen. On the search page the row is a hot keyword and is
 * searched; elsewhere the row's content list is loaded from its first page.
 */
class ItemClickListener implements ModuleAdapter.OnItemClickListener {
    /**
     * The fragment's own fields are read and changed directly; the listener holds no state of its
     * own.
     */
    final DuoModuleFragment fragment;

    ItemClickListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        // A position outside dataList does nothing.
        if (position < 0 || position >= fragment.dataList.size()) {
            return;
        }
        fragment.resetContent();
        if (fragment.isSearchType()) {
            // The type, keyword and title are set before loadSearchPage is called.
            fragment.searchType = DuoModuleFragment.SEARCH_TYPE_HOTKEY;
            fragment.searchKeyword = fragment.dataList.get(position).title;
            fragment.searchTitle.setText(fragment.searchKeyword);
            fragment.loadSearchPage();
        } else {
            fragment.onTabSelected(position);
            fragment.updateTitle(position);
        }
    }
}
