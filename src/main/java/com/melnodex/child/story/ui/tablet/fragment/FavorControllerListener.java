package com.melnodex.child.story.ui.tablet.fragment;

import com.melnodex.child.story.ui.controller.FavorController;

/**
 * After a favourite changed, the collect button shows the new state; on the mine page, whose
 * list is the favourites, the list is rebuilt.
 */
class FavorControllerListener implements FavorController.Listener {
    final DuoModuleFragment fragment;

    FavorControllerListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFavorChanged() {
        // On the mine page the list itself holds the favourites, so it is rebuilt instead of only
        // updating the button.
        if (fragment.isMineType()) {
            fragment.refreshAfterRemove();
        } else {
            fragment.updateCollectButton();
        }
    }
}
