package com.melnodex.child.story.ui.frg.record;

import com.gallavia.ksing.lyric.LyricPlayer;
import com.garretra.songstudio.BaseSongStudio;

/**
 * Every 50 ms while previewing, moves the bar to the played part of the recording and the lyric
 * to the time.
 */
class ProgressUpdater implements Runnable {
    final RecordMakeFragment owner;

    ProgressUpdater(RecordMakeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.handler == null || owner.songStudio == null) {
            return;
        }
        if (owner.progressBar.getMax() != (int) owner.songStudio.getRecordRosLength()) {
            owner.updateProgress();
        }
        if (owner.songStudio.status == BaseSongStudio.SongStudioStatus.Previewing) {
            owner.progressBar.setProgress((int) owner.songStudio.getRecordRosPointer());
            LyricPlayer.getInstance().updateTime(owner.workingSong.cut_start_time
                    + owner.songStudio.getCurrentPlaybackTime(), true);
        }
        owner.handler.postDelayed(this, 50);
    }
}
