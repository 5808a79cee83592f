/*
 * A message-queue task that reports a playback error to the fragment's player panel: it sets the
 * fragment's playStarted flag and forwards the what and extra codes with the Melnodex source type.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.messagemgr.MessageManager;

class PlaybackErrorRunner extends MessageManager.Runner {
    final PlaybackListener playbackListener;
    final int what;
    final int extra;

    PlaybackErrorRunner(PlaybackListener listener, int what, int extra) {
        this.playbackListener = listener;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public void call() {
        playbackListener.fragment.playStarted = true;
        playbackListener.fragment.viewCallback.onPlayError(what, extra, SourceType.Melnodex);
    }
}
