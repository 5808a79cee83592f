// Stand-in for the Youku cloud player SDK: no Youku service resolves a video id here; an id that is itself a URL or file path plays through android.widget.VideoView (MediaPlayer), any other answers an error.
package com.youku.cloud.player;

/** Hears what the player does; each method does nothing unless overridden. */
public abstract class PlayerListener {
    public void onPrepared() {
    }

    public void onComplete() {
    }

    public void onError(int code, String message) {
    }
}
