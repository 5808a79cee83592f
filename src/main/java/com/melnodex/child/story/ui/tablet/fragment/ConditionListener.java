package com.melnodex.child.story.ui.tablet.fragment;

/**
 * A new filter reloads the story list from its first page.
 */
class ConditionListener implements ConditionSelector.Listener {
    final DuoModuleFragment fragment;

    ConditionListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConditionSelected(String categoryId) {
        fragment.categoryId = categoryId;
        // The old content is cleared before the first page for the new filter loads.
        fragment.resetContent();
        fragment.loadStoryPage();
    }
}
