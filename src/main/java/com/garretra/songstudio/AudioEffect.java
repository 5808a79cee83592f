package com.garretra.songstudio;

/**
 * Sound effect applied to 16-bit PCM by the node it is attached to: "sox" and "reverb" add a
 * reverb whose strength is the effect param (0 is dry), "pitch" shifts by setPitch semitones.
 */
public class AudioEffect {
    private String mName;
    private int mParam;
    private int mPitch;
    /**
     * The delay line holds 4410 samples. At 44.1 kHz that is 100 ms mono, or 50 ms per channel for
     * interleaved stereo.
     */
    private short[] mDelay = new short[4410];
    private int mDelayPos;

    public void attachEffect(String name) {
        mName = name;
        reset();
    }

    public void reset() {
        // A fresh line keeps a newly attached effect from carrying the old effect's tail.
        mDelay = new short[4410];
        mDelayPos = 0;
    }

    public void setEffectParam(int param) {
        mParam = param;
    }

    public void setPitch(int pitch) {
        mPitch = pitch;
    }

    /**
     * Applies the effect in place to samples 16-bit samples.
     */
    void process(byte[] data, int samples) {
        int n = Math.min(samples, data.length / 2);
        if ("pitch".equals(mName)) {
            if (mPitch == 0 || n < 2) {
                return;
            }
            // The input is copied first, because data is overwritten while it is still being read.
            short[] in = new short[n];
            for (int i = 0; i < n; i++) {
                in[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            }
            // This is the semitone ratio: +12 gives 2.0, -12 gives 0.5, and +7 gives about 1.498.
            double ratio = Math.pow(2, mPitch / 12.0);
            for (int i = 0; i < n; i++) {
                int s = in[(int) ((i * ratio)) % n];
                data[2 * i] = (byte) (s & 0xff);
                data[2 * i + 1] = (byte) ((s >> 8) & 0xff);
            }
        } else if (mName != null && mParam > 0) {
            // Feedback grows by 0.15 per param step and is capped at 0.8 so the echo dies away:
            // param 3 gives 0.45, and 6 or more gives 0.8.
            float feedback = Math.min(0.8f, 0.15f * mParam);
            for (int i = 0; i < n; i++) {
                int s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
                int out = (int) (s + mDelay[mDelayPos] * feedback);
                // The value is clamped before it is stored and written, so loud input saturates
                // instead of wrapping around.
                out = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, out));
                mDelay[mDelayPos] = (short) out;
                // The position persists across calls, so the echo tail carries over from block to
                // block.
                mDelayPos = (mDelayPos + 1) % mDelay.length;
                data[2 * i] = (byte) (out & 0xff);
                data[2 * i + 1] = (byte) ((out >> 8) & 0xff);
            }
        }
    }
}
