package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.ui.task.LoadLocalTask;

/**
 * A failed scan shows the page with no scanned songs.
 */
class LoadErrorListener implements LoadLocalTask.ErrorListener {
    final LocalAudioSelectedFrg fragment;

    LoadErrorListener(LocalAudioSelectedFrg fragment) {
        this.fragment = fragment;
    }

    /**
     * The exception is dropped. null is passed to onLoaded to mean no scanned songs.
     */
    @Override
    public void onError(Exception e) {
        LocalAudioSelectedFrg.onLoaded(fragment, null);
    }
}
