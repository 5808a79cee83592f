package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;

/**
 * Keeps the recording: the recording screen goes on, the save screen stays.
 */
class RerecordCancelListener implements DialogInterface.OnClickListener {
    final RecordVideoFragment owner;

    RerecordCancelListener(RecordVideoFragment owner) {
        this.owner = owner;
    }

    /**
     * The save screen has nothing to resume, so owner stays null and cancel only closes the
     * dialog.
     */
    RerecordCancelListener(RecordMakeFragment makeOwner) {
        this.owner = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (owner != null) {
            owner.resumeRecord();
        }
    }
}
