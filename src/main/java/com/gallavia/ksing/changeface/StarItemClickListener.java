package com.gallavia.ksing.changeface;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped cell of a star page hands its face effect package to the page's listener.
 */
class StarItemClickListener implements AdapterView.OnItemClickListener {
    final StarAssortmentPageFragment owner;

    StarItemClickListener(StarAssortmentPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.listener != null) {
            // The cell position is used as the index into the current page's zips, so the cells
            // must keep that order.
            owner.listener.onZipSelected(owner.faces.get(owner.pageIndex).zips.get(position));
        }
    }
}
