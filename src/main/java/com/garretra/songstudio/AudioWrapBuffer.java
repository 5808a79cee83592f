package com.garretra.songstudio;

/**
 * A byte ring buffer of fixed capacity between the render threads of the audio graph.
 */
public class AudioWrapBuffer {
    private final byte[] mData;
    /**
     * mRead indexes the oldest byte and mSize counts stored bytes, so free space is capacity minus
     * mSize.
     */
    private int mRead, mSize;

    public AudioWrapBuffer(int capacity) {
        mData = new byte[capacity];
    }

    public synchronized int contentSize() {
        return mSize;
    }

    public synchronized int remainSize() {
        return mData.length - mSize;
    }

    public synchronized void clear() {
        mRead = 0;
        mSize = 0;
    }

    /**
     * Writes up to len bytes and returns how many fitted.
     */
    public synchronized int write(byte[] buffer, int len) {
        // Unread bytes are never overwritten, so a full buffer accepts 0. E.g. capacity 8, mRead
        // 6, mSize 1: 3 bytes go to 7, 0, 1.
        int n = Math.min(len, mData.length - mSize);
        for (int i = 0; i < n; i++) {
            mData[(mRead + mSize + i) % mData.length] = buffer[i];
        }
        mSize += n;
        return n;
    }

    /**
     * Reads up to len bytes into buffer and returns how many were read.
     */
    public synchronized int read(byte[] buffer, int len) {
        int n = Math.min(len, mSize);
        for (int i = 0; i < n; i++) {
            buffer[i] = mData[(mRead + i) % mData.length];
        }
        mRead = (mRead + n) % mData.length;
        mSize -= n;
        return n;
    }
}
