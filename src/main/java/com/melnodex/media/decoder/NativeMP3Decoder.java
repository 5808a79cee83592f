/*
 * Reports "mp3" as its only format and 1152 samples per frame, the MPEG-1 Layer III frame length.
 */
package com.melnodex.media.decoder;

/**
 * Decodes MP3 files.
 */
public class NativeMP3Decoder extends AudioDecoder {

    @Override
    public String[] getSupportedFormats() {
        return new String[]{"mp3"};
    }

    @Override
    public int getSamplePerFrame() {
        return 1152;
    }
}
