/*
 * The calls the recording screens make on a studio: playback times, delay, per-bus volume, pitch,
 * effects, the song and the listeners. BaseSongStudio implements the listener and flag setters and
 * leaves the rest to the engine-specific studios.
 */
package com.garretra.songstudio;

import com.gallavia.ksing.bean.Song;

/**
 * What the recording screens ask of a studio, whichever engine records.
 */
public interface SongStudioInterface {

    /**
     * The pitch reaches the screen as an int; BaseSongStudio keeps one listener, set through
     * setPitchListener.
     */
    interface OnPitchChangeListener {
        void OnChange(int pitch);
    }

    long getCurrentPlaybackTime();

    long getTotalPlaybackTime();

    long getDuration();

    void setDelay(long delay, boolean enabled);

    void setVolume(int bus, float volume);

    void setPitch(int pitch);

    void setSkipTime(long time);

    void setRecordException(AudioNodeMic.RecordException e);

    void setOnInterruptListener(BaseSongStudio.OnInterruptListener listener);

    void setOnFinishListener(BaseSongStudio.OnFinishListener listener);

    boolean ChangeSong(Song song);

    void setHeadSetPlug(boolean plugged);

    void onValueChanged(String key, Object value);

    void setEffectByName(int effect);

    boolean isRT();

    void setEffectEnable(boolean enabled);

    void setHaveMic(boolean haveMic);

    void setPitchListener(OnPitchChangeListener listener);
}
