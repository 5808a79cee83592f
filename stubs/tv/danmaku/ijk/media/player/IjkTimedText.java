// Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player): the player hands its work on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

/** One subtitle cue. */
public final class IjkTimedText {
    private final Rect bounds;
    private final String text;

    public IjkTimedText(Rect bounds, String text) {
        this.bounds = bounds;
        this.text = text;
    }

    public Rect getBounds() {
        return bounds;
    }

    public String getText() {
        return text;
    }
}
