package com.melnodex.child.story.ui.util;

/**
 * Process-wide flags on how the audio pages were reached, shared between the audio list, the
 * audio home and the audio player page.
 */
public class AudioStateHolder {
    /**
     * Plain static fields: nothing is saved, and all return to false when the process restarts.
     */
    private static boolean fromAlbumList;
    private static boolean fromAudioPlay;
    private static boolean audioListOpen;

    public static boolean isFromAlbumList() {
        return fromAlbumList;
    }

    public static void setFromAlbumList(boolean value) {
        fromAlbumList = value;
    }

    public static boolean isFromAudioPlay() {
        return fromAudioPlay;
    }

    public static void setFromAudioPlay(boolean value) {
        fromAudioPlay = value;
    }

    public static void setAudioListOpen(boolean value) {
        audioListOpen = value;
    }
}
