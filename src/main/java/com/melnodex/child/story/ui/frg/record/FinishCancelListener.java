/*
 * The negative button of the finish-recording prompt closes the prompt, then asks the fragment to
 * resume recording.
 */
package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;

/**
 * Keeps recording.
 */
class FinishCancelListener implements DialogInterface.OnClickListener {
    final RecordVideoFragment owner;

    FinishCancelListener(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.resumeRecord();
    }
}
