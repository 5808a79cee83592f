package com.gallavia.ksing;

/**
 * Timing of a karaoke slice: OFFSET_TIME is the lead-in recorded before the slice start and
 * LYRIC_SEEK_TIME the part of it before which the lyrics are shown; a slice may lower both,
 * reset() puts them back.
 */
public class KSingConfig {
    public static final long DEFAULT_OFFSET_TIME = 6000;
    public static final long DEFAULT_LYRIC_SEEK_TIME = 3000;

    /**
     * Shared by all slices: a lower value set by one slice stays until reset() runs.
     */
    public static long OFFSET_TIME = DEFAULT_OFFSET_TIME;
    public static long LYRIC_SEEK_TIME = DEFAULT_LYRIC_SEEK_TIME;

    private static final KSingConfig sInstance = new KSingConfig();

    public static KSingConfig getInstance() {
        return sInstance;
    }

    /**
     * Call before a new slice so that values from the previous one don't carry over.
     */
    public void reset() {
        OFFSET_TIME = DEFAULT_OFFSET_TIME;
        LYRIC_SEEK_TIME = DEFAULT_LYRIC_SEEK_TIME;
    }
}
