package com.melnodex.child.story.ui.tablet.fragment;

import android.view.View;

/**
 * The collect button adds the chosen module to favourites or takes it out.
 */
class CollectClickListener implements View.OnClickListener {
    final DuoModuleFragment fragment;

    CollectClickListener(DuoModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int pos = fragment.listAdapter.getSelectedPosition();
        // No selection (-1), or a position past the list, does nothing.
        if (pos >= 0 && pos < fragment.dataList.size()) {
            fragment.getController().toggle(fragment.dataList.get(pos));
        }
    }
}
