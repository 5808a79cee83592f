package com.gallavia.ksing;

/**
 * Karaoke settings: lyric font size (sp), whether lyrics are shown word for word, their alignment
 * (0 centre, 1 left), and the default recording type.
 */
public class AppConfig {
    /**
     * Mutable statics shared by every screen; nothing here saves them, so a change lasts only
     * while the process runs.
     */
    public static int record_manual_lyrics_font_size = 18;
    public static boolean manual_lyrics_literal_mode = false;
    public static int manual_lyric_align_type = 0;

    public static final RecordConf RECORD_CONF = new RecordConf();

    public static class RecordConf {
        /** 0 records audio, 1 video. */
        public int getDefaultType() {
            // Always 0, so recording starts as audio.
            return 0;
        }
    }
}
