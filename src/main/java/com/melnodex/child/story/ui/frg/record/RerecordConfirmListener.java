package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;

import com.melnodex.child.story.ui.util.FragmentNav;

/**
 * Records again. On the recording screen: stops the recording and, once the studio has stopped,
 * starts from the beginning. On the save screen: drops the preview and goes back to recording.
 */
class RerecordConfirmListener implements DialogInterface.OnClickListener {
    final RecordVideoFragment owner;
    final RecordMakeFragment makeOwner;

    RerecordConfirmListener(RecordVideoFragment owner) {
        this.owner = owner;
        this.makeOwner = null;
    }

    RerecordConfirmListener(RecordMakeFragment makeOwner) {
        this.owner = null;
        this.makeOwner = makeOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (makeOwner != null) {
            // The preview is paused before leaving so it does not keep playing behind the
            // recording screen.
            if (makeOwner.songStudio != null && makeOwner.songStudio.isPlaying()) {
                makeOwner.songStudio.previewPause();
            }
            if (makeOwner.getActivity() != null) {
                FragmentNav.goBack(makeOwner.getActivity());
            }
            return;
        }
        // Without a studio there is nothing to stop or restart.
        if (owner.songStudio == null) {
            return;
        }
        // The listener is set before stopping, so the stopped event cannot be missed.
        owner.songStudio.setStatusChangeListener(new StopStatusListener(owner));
        owner.stopRecording();
        owner.showRecordingState();
    }
}
