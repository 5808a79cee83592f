/*
 * Forwards the songs found by a LoadLocalTask scan to the static LocalAudioSelectedFrg.onLoaded,
 * for the page this listener was made for.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.SongItem;
import com.melnodex.child.story.ui.task.LoadLocalTask;

/**
 * Hands the scanned songs to the page.
 */
class LoadSuccessListener implements LoadLocalTask.SuccessListener {
    final LocalAudioSelectedFrg fragment;

    LoadSuccessListener(LocalAudioSelectedFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(BeanList<SongItem> songs) {
        // The error path uses the same entry point but passes null instead of a list.
        LocalAudioSelectedFrg.onLoaded(fragment, songs);
    }
}
