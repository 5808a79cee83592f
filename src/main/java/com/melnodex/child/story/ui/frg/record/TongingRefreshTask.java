package com.melnodex.child.story.ui.frg.record;

/**
 * Shows the current headset and echo state in the sound panel.
 */
class TongingRefreshTask implements Runnable {
    final RecordVideoFragment owner;

    TongingRefreshTask(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Skipped when the sound panel has not been created.
        if (owner.tongingView != null) {
            owner.tongingView.initState();
        }
    }
}
