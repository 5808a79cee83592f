/*
 * Listens to the studio during recording and, when it reports the stopped state, opens the save
 * screen through the fragment's handler. The save screen is the video one when the owner is in
 * video mode.
 */
package com.melnodex.child.story.ui.frg.record;

import android.support.v4.app.Fragment;

import cn.gallavia.songstudio.SongStudio;

import com.gallavia.ksing.bean.Song;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.util.FragmentNav;

/**
 * Watches the recording; when the studio stops, opens the screen that previews and saves the
 * work (the video one for a video recording).
 */
class RecordStatusListener implements SongStudio.SongStudioStatusChangeListener {
    final RecordVideoFragment owner;

    RecordStatusListener(RecordVideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public int onStatusChanged(int status) {
        if (status == SongStudio.SongStudioStatus_Stopped) {
            // The navigation is posted to the owner's handler, so it runs on that handler's thread
            // after this callback has returned.
            owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    // By the time the post runs, the fragment may have lost its activity or been
                    // destroyed, and a fragment transaction then has nowhere to go.
                    if (owner.getActivity() == null || owner.isDestroyed) {
                        return;
                    }
                    Song recorded;
                    try {
                        // The save screen gets the original song and a clone to work on; if
                        // cloning is refused, both arguments are the same object.
                        recorded = (Song) owner.song.clone();
                    } catch (CloneNotSupportedException e) {
                        recorded = owner.song;
                    }
                    Fragment next = owner.isVideoMode
                            ? new RecordVideoMakeFragment(owner.song, recorded, null, 0)
                            : new RecordMakeFragment(owner.song, recorded, null, 0);
                    FragmentNav.add(owner.getActivity(), R.id.hot_frag, next);
                }
            });
        }
        // The return value is 0 for every status.
        return 0;
    }
}
