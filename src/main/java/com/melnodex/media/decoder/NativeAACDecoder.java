/*
 * Reports "aac" as its only format and 1024 samples per frame to the decoder base.
 */
package com.melnodex.media.decoder;

/**
 * Decodes AAC files.
 */
public class NativeAACDecoder extends AudioDecoder {

    @Override
    public String[] getSupportedFormats() {
        return new String[]{"aac"};
    }

    @Override
    public int getSamplePerFrame() {
        return 1024;
    }
}
