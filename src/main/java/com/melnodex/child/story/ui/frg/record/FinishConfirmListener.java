package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;

/**
 * Ends the recording; once the studio has stopped, the save screen opens.
 */
class FinishConfirmListener implements DialogInterface.OnClickListener {
    final RecordVideoFragment owner;

    FinishConfirmListener(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // This is set before stopping, so the stop is taken as a finish and the save screen opens.
        owner.isFinishing = true;
        owner.stopRecording();
    }
}
