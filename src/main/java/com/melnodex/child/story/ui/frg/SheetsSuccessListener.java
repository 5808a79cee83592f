/*
 * Passes the songs found by a local scan to the page that started the scan.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.SongItem;
import com.melnodex.child.story.ui.task.LoadLocalTask;

/**
 * Hands the scanned songs to the page.
 */
class SheetsSuccessListener implements LoadLocalTask.SuccessListener {
    final MediaSelectedFrg fragment;

    SheetsSuccessListener(MediaSelectedFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(BeanList<SongItem> songs) {
        // Goes through the static onLoaded with the page as its argument; a failed scan reaches
        // the same method with null.
        MediaSelectedFrg.onLoaded(fragment, songs);
    }
}
