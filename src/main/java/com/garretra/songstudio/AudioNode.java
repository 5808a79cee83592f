/*
 * Base node of the audio graph. It holds the output format and its bytes per frame, a type,
 * optional finish and interrupt listeners, and an attached effect. Its render() resamples 16-bit
 * PCM in place by linear interpolation between the rates given to initResample. It carries the
 * fractional read position from one call to the next, then runs the effect over the frames that
 * remain. The bus, volume and start/stop methods do nothing here and are overridden by nodes that
 * need them.
 */
package com.garretra.songstudio;

/**
 * Base of the audio graph: a node renders PCM into a buffer, may pull from an input node, and
 * reports to its listeners when it finishes or is interrupted. The base render converts 16-bit
 * PCM between the sample rates set by initResample and applies the attached effect.
 */
public class AudioNode {

    public enum AudioNodeType {
        AudioNodeType_Unknown,
        AudioNodeType_Decoder,
        AudioNodeType_Encoder,
        AudioNodeType_Mic,
        AudioNodeType_Speaker,
        AudioNodeType_Mixer,
        AudioNodeType_Stub,
        VideoNodeType_Encoder,
    }

    public enum InterruptAction {
        Error,
        NET_Error,
    }

    public interface RenderCallback {
        int renderCallback(int bus, byte[] buffer, int frames);
    }

    public interface FinishListener {
        void onFinished(AudioNode node);
    }

    public interface InterruptListener {
        void onInterrupted(AudioNode node, InterruptAction type);
    }

    protected StreamDescription m_streamDescription = new StreamDescription();
    /**
     * Derived from the default description; setOutputStreamFormat replaces both together so they
     * stay in step.
     */
    protected int sampleSize = m_streamDescription.getSampleSize();
    protected LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
    private AudioNodeType mType = AudioNodeType.AudioNodeType_Unknown;
    private FinishListener mFinishListener;
    private InterruptListener mInterruptListener;
    private AudioEffect mEffect;
    private String mName;

    private int mInRate, mOutRate, mChannels = 2;
    private double mResamplePos;

    public void setType(AudioNodeType type) {
        mType = type;
    }

    public AudioNodeType getType() {
        return mType;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setMod(LiveSongStudio.SongStudioMod mod) {
        mMod = mod;
    }

    public void setOutputStreamFormat(StreamDescription sd) {
        m_streamDescription = sd;
        sampleSize = sd.getSampleSize();
    }

    public StreamDescription getOutputStreamFormat() {
        return m_streamDescription;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public void setFinishListener(FinishListener listener) {
        mFinishListener = listener;
    }

    public void setInterruptListener(InterruptListener listener) {
        mInterruptListener = listener;
    }

    protected void onFinished() {
        if (mFinishListener != null) {
            mFinishListener.onFinished(this);
        }
    }

    protected void onInterrupted(InterruptAction action) {
        if (mInterruptListener != null) {
            mInterruptListener.onInterrupted(this, action);
        }
    }

    public void attachEffect(AudioEffect effect) {
        mEffect = effect;
    }

    public void setRenderCallback(int bus, RenderCallback cb) {
    }

    public void setInputNode(int bus, AudioNode node) {
    }

    public void setInputVolume(int bus, float volume) {
    }

    public void startNode() {
    }

    public void stopNode() {
    }

    /**
     * Sets up conversion of 16-bit PCM with the given channels from inRate to outRate.
     */
    public void initResample(int quality, int bitsPerSample, int channels, int outRate, int inRate) {
        // quality and bitsPerSample are not used; resetting the position starts a new conversion
        // at the first frame.
        mChannels = channels;
        mOutRate = outRate;
        mInRate = inRate;
        mResamplePos = 0;
    }

    /**
     * Converts frames frames of 16-bit PCM in place and returns the frames it holds afterwards,
     * never more than the buffer can take.
     */
    public int render(byte[] data, int frames) {
        int ret = frames;
        // Equal or unset rates skip conversion, and frames is returned unchanged.
        if (mInRate > 0 && mOutRate > 0 && mInRate != mOutRate && frames > 0) {
            int ch = Math.max(1, mChannels);
            // The input is copied out first because output frames are written back into the same
            // array.
            short[] in = new short[frames * ch];
            for (int i = 0; i < in.length && 2 * i + 1 < data.length; i++) {
                in[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            }
            // Input frames advanced per output frame; e.g. 44100 to 48000 gives 0.91875, so 441
            // input frames yield 479 output frames if the buffer can hold them.
            double step = (double) mInRate / mOutRate;
            int max = data.length / (2 * ch);
            int out = 0;
            // Stops before the last input frame because interpolation also reads frame i0+1, and
            // stops at the buffer's frame capacity.
            for (; out < max && mResamplePos < frames - 1; out++, mResamplePos += step) {
                int i0 = (int) mResamplePos;
                double frac = mResamplePos - i0;
                for (int c = 0; c < ch; c++) {
                    double v = in[i0 * ch + c] * (1 - frac) + in[(i0 + 1) * ch + c] * frac;
                    int k = (out * ch + c) * 2;
                    data[k] = (byte) ((int) v & 0xff);
                    data[k + 1] = (byte) (((int) v >> 8) & 0xff);
                }
            }
            // Moves the position onto the next block, whose first frame follows this block's last;
            // a negative result, left when the buffer filled first, restarts at 0.
            mResamplePos -= frames - 1;
            if (mResamplePos < 0) {
                mResamplePos = 0;
            }
            ret = out;
        }
        if (mEffect != null && ret > 0) {
            // The effect counts samples, so frames are multiplied by the channel count.
            mEffect.process(data, ret * Math.max(1, mChannels));
        }
        return ret;
    }

    /**
     * Scales frames frames of 16-bit PCM in place by volume.
     */
    public void filter(byte[] data, int frames, float volume) {
        // sampleSize is taken as bytes per frame, so frames * sampleSize / 2 values are scaled, no
        // more than the array holds.
        int n = Math.min(data.length / 2, frames * Math.max(1, sampleSize / 2));
        for (int i = 0; i < n; i++) {
            int s = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            s = (int) (s * volume);
            data[2 * i] = (byte) (s & 0xff);
            data[2 * i + 1] = (byte) ((s >> 8) & 0xff);
        }
    }
}
