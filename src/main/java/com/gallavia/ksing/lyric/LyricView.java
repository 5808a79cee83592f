package com.gallavia.ksing.lyric;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A view that shows a lyric following the time: LyricPlayer hands it the state of each moment.
 * The methods that only some views use do nothing by default.
 */
public interface LyricView {

    /**
     * Called with the lyric time a view wants to jump to, once it is set through
     * setSeekToCallback.
     */
    interface SeekCallback {
        void onSeekTo(long time);
    }

    void setSeekToCallback(SeekCallback callback);

    List<LyricLayouter.LayoutLine> getAllRealSentences();

    /**
     * By default an update is a plain setLyric, so a view that overrides only setLyric handles
     * both.
     */
    default void updateLyric(LyricData data) {
        setLyric(data);
    }

    default void setLyric(LyricData data) {
    }

    default void setLeftIcon(Bitmap bitmap) {
    }

    default void setRightIcon(Bitmap bitmap) {
    }

    default void setCoverBitmap(Bitmap bitmap) {
    }

    default void setThumbBitmap(Bitmap bitmap) {
    }
}
