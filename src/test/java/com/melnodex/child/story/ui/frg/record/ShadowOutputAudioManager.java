package com.melnodex.child.story.ui.frg.record;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/** The device's audio output as a phone reports it: 48 kHz, 240 frames a buffer. */
@Implements(AudioManager.class)
public class ShadowOutputAudioManager extends ShadowAudioManager {
    @Implementation
    protected String getProperty(String key) {
        // Values are strings, as the platform returns them, and callers parse them. Any other key
        // gives null.
        if (AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key)) {
            return "48000";
        }
        return AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER.equals(key) ? "240" : null;
    }
}
