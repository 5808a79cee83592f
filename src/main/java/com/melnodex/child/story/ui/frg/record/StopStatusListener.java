/*
 * Restarts recording after a stop is requested. Once the studio reports the stopped state, it
 * begins a fresh recording to the same file on the owner's handler.
 */
package com.melnodex.child.story.ui.frg.record;

import cn.gallavia.songstudio.SongStudio;

/**
 * Waits for the studio to stop, then records again from the start on the main thread.
 */
class StopStatusListener implements SongStudio.SongStudioStatusChangeListener {
    final RecordVideoFragment owner;

    StopStatusListener(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public int onStatusChanged(int status) {
        if (status == SongStudio.SongStudioStatus_Stopped) {
            // The restart is posted to the owner's handler, so it runs after the stop callback has
            // returned.
            owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The studio is read into a local once, so the null check and the start calls
                    // use the same instance.
                    SongStudio studio = owner.songStudio;
                    if (studio == null || owner.isDestroyed) {
                        return;
                    }
                    // The owner's started state is updated before the studio starts.
                    owner.onRecordStarted();
                    // Video mode starts with startLocal and audio mode with startRecord, both at
                    // 0, 0 and writing to the song's recordFileURL.
                    if (owner.isVideoMode) {
                        studio.startLocal(owner.song.recordFileURL, 0, 0);
                    } else {
                        studio.startRecord(owner.song.recordFileURL, 0, 0);
                    }
                }
            });
        }
        return 0;
    }
}
