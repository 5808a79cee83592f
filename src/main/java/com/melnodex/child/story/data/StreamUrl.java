/*
 * Holds one stream's address, format, bitrate and signature as public fields; toString prints all
 * four.
 */
package com.melnodex.child.story.data;

public class StreamUrl {
    public int bitrate;
    public String format;
    public String url;
    public String signature;

    @Override
    public String toString() {
        return "mUrl= " + url + " ; mFormat= " + format
                + " ;mBitrate= " + bitrate + " ;mSig= " + signature + " ;";
    }
}
