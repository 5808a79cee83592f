/*
 * Mixer node. render() pulls each bus in turn into a zeroed scratch buffer from its input node and
 * lets that bus's callback change the data and the frame count. The enabled buses, each scaled by
 * its volume, are added into an int sum that is clamped back into 16-bit PCM. There are two buses
 * until setInputBusNumber resizes them.
 */
package com.garretra.songstudio;

/**
 * Mixes its input buses: each bus renders from its input node, then passes through its render
 * callback; the enabled buses are summed with their volumes into 16-bit PCM.
 */
public class AudioNodeMixer extends AudioNode {

    private AudioNode[] mInputs = new AudioNode[2];
    private RenderCallback[] mCallbacks = new RenderCallback[2];
    private float[] mVolumes = {1f, 1f};
    private boolean[] mDisabled = new boolean[2];
    private String mName;

    public AudioNodeMixer() {
        setType(AudioNodeType.AudioNodeType_Mixer);
    }

    /**
     * Replaces every per-bus array, dropping earlier inputs and callbacks and resetting volumes to
     * 1, so call it before configuring buses.
     */
    public void setInputBusNumber(int number) {
        mInputs = new AudioNode[number];
        mCallbacks = new RenderCallback[number];
        mVolumes = new float[number];
        java.util.Arrays.fill(mVolumes, 1f);
        mDisabled = new boolean[number];
    }

    @Override
    public void setName(String name) {
        mName = name;
        super.setName(name);
    }

    @Override
    public void setInputNode(int bus, AudioNode node) {
        mInputs[bus] = node;
    }

    @Override
    public void setRenderCallback(int bus, RenderCallback cb) {
        mCallbacks[bus] = cb;
    }

    @Override
    public void setInputVolume(int bus, float volume) {
        mVolumes[bus] = volume;
    }

    public void disableBus(int bus, boolean disable) {
        mDisabled[bus] = disable;
    }

    @Override
    public int render(byte[] data, int frames) {
        int bytes = Math.min(data.length, frames * getSampleSize());
        int[] sum = new int[bytes / 2];
        int out = 0;
        byte[] buf = new byte[data.length];
        for (int bus = 0; bus < mInputs.length; bus++) {
            int n = frames;
            // A bus without an input node starts from silence that its callback may fill.
            java.util.Arrays.fill(buf, (byte) 0);
            if (mInputs[bus] != null) {
                n = mInputs[bus].render(buf, frames);
            }
            if (mCallbacks[bus] != null) {
                n = mCallbacks[bus].renderCallback(bus, buf, n);
            }
            // A disabled bus is still rendered, so its input keeps advancing, but it is left out
            // of the sum.
            if (mDisabled[bus] || n <= 0) {
                continue;
            }
            out = Math.max(out, n);
            int samples = Math.min(sum.length, n * getSampleSize() / 2);
            for (int i = 0; i < samples; i++) {
                sum[i] += (int) ((short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8)) * mVolumes[bus]);
            }
        }
        for (int i = 0; i < sum.length; i++) {
            // Summing in int avoids wrap-around; e.g. two buses at 20000 give 40000, clamped to
            // 32767. With no bus summed the output is silence and 0 is returned.
            int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
            data[2 * i] = (byte) (s & 0xff);
            data[2 * i + 1] = (byte) ((s >> 8) & 0xff);
        }
        return out;
    }

}
