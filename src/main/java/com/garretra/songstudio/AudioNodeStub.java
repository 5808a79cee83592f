package com.garretra.songstudio;

/**
 * A source node with no device behind it: its render callback fills the buffer (the recorded
 * voice read back from file), then the attached effect is applied.
 */
public class AudioNodeStub extends AudioNode {

    private RenderCallback callback;

    public AudioNodeStub() {
        setType(AudioNodeType.AudioNodeType_Stub);
    }

    @Override
    public void setRenderCallback(int bus, RenderCallback cb) {
        // bus is ignored: one callback serves every bus, and a later call replaces the earlier
        // one.
        callback = cb;
    }

    public void clean() {
        initResample(0, 16, m_streamDescription.getChannels(), 0, 0);
    }

    @Override
    public int render(byte[] data, int frames) {
        int n = 0;
        if (callback != null) {
            n = callback.renderCallback(0, data, frames);
        }
        // With no callback, or when it fills nothing, the effect is skipped and n (0 or negative)
        // is returned as is.
        return n > 0 ? super.render(data, n) : n;
    }
}
