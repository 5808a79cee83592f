/*
 * Wraps a native byte buffer that is identified by the int tag from dbufferAlloc. Every read,
 * write and seek passes that tag to the native side, and finalize frees it.
 */
package com.garretra.songstudio;

public class DBuffer {
    private int tag;
    static {
        System.loadLibrary("openh264");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg_jni");
    }

    public DBuffer(int capacity) {
        tag = dbufferAlloc(capacity);
    }


    @Override
    protected void finalize() throws Throwable {
        dbufferFree(tag);
        super.finalize();
    }

    public int write(byte[] buffer, int size) {
        return dbufferWrite(tag, buffer, size);
    }

    public int read(byte[] buffer, int size) {
        return dbufferRead(tag, buffer, size);
    }

    public int seekTo(int offset) {
        return dbufferSeekTo(tag, offset);
    }

    private native int dbufferAlloc(int capacity);

    private native void dbufferFree(int tag);

    private native int dbufferWrite(int tag, byte[] buffer, int size);

    private native int dbufferRead(int tag, byte[] buffer, int size);

    private native int dbufferSeekTo(int tag, int offset);
}
