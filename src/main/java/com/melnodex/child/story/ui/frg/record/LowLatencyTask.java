package com.melnodex.child.story.ui.frg.record;

/**
 * A second after a low-latency start, puts the lyric and time label on the studio's time again,
 * once the audio path has settled.
 */
class LowLatencyTask implements Runnable {
    final RecordVideoFragment owner;

    LowLatencyTask(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The task may run after teardown, so it does nothing once the studio is gone or the
        // fragment is destroyed.
        if (owner.songStudio != null && !owner.isDestroyed) {
            owner.updateProgress();
        }
    }
}
