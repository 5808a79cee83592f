/*
 * Pushes the voice offset stored for the activity into the preview studio, with true as the second
 * argument.
 */
package com.melnodex.child.story.ui.frg.record;

import com.gallavia.ksing.utils.VoiceOffsetUtils;

/**
 * Applies a newly calibrated voice offset to the preview.
 */
class ResumeDelayTask implements Runnable {
    final RecordMakeFragment owner;

    ResumeDelayTask(RecordMakeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Both the studio and an attached activity are needed, because the offset is read through
        // the activity as a Context.
        if (owner.songStudio != null && owner.getActivity() != null) {
            owner.songStudio.setDelay(VoiceOffsetUtils.getOffset(owner.getActivity()), true);
        }
    }
}
