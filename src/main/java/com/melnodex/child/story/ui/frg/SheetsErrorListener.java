package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.ui.task.LoadLocalTask;

/**
 * A failed scan shows the page with no scanned songs.
 */
class SheetsErrorListener implements LoadLocalTask.ErrorListener {
    final MediaSelectedFrg fragment;

    SheetsErrorListener(MediaSelectedFrg fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Exception e) {
        // The exception is dropped; passing null is how the page is shown with no scanned songs.
        MediaSelectedFrg.onLoaded(fragment, null);
    }
}
