/*
 * Starts a new keyword search on the fragment.
 */
package com.melnodex.child.story.ui.tablet.fragment;

/**
 * Searches a typed keyword from the first page.
 */
class SearchTextListener implements SearchTextWatcher.Listener {
    final DuoModuleFragment fragment;

    SearchTextListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearch(String keyword) {
        fragment.searchType = DuoModuleFragment.SEARCH_TYPE_INPUT;
        fragment.searchKeyword = keyword;
        fragment.searchTitle.setText(keyword);
        // The search type, keyword and title are set first. resetContent then empties the list
        // before loadSearchPage fetches the first page.
        fragment.resetContent();
        fragment.loadSearchPage();
    }
}
