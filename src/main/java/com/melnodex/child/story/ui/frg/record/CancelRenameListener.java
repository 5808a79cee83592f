/*
 * The negative button of the naming dialog only dismisses it, so no video is added and the name
 * typed in the layout is dropped.
 */
package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;
import android.view.View;

/**
 * Closes the name dialog without adding a video.
 */
class CancelRenameListener implements DialogInterface.OnClickListener {
    final RecordMakeFragment owner;
    final View layout;

    CancelRenameListener(RecordMakeFragment owner, View layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
