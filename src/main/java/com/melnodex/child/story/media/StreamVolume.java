/*
 * Reads and sets the volume of the music stream through the system AudioManager, within 0 and the
 * stream's maximum.
 */
package com.melnodex.child.story.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream volume, as the video panel's volume slider and gestures set it.
 */
public class StreamVolume {

    private final AudioManager audioManager;

    private StreamVolume(Context context) {
        // Uses the application context, and keeps only the AudioManager, not the context passed
        // in.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static StreamVolume from(Context context) {
        // Makes a new object on each call; none is cached.
        return new StreamVolume(context);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        // Flags 0 show no volume panel and play no sound; the value is meant to lie between 0 and
        // getMaxVolume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
