/*
 * Microphone node. startNode() creates the AudioRecord if needed and starts a thread that reads
 * blocks, measures each block's loudness and pitch, and writes it into the AudioWrapBuffer.
 * render() takes whole frames from that buffer and applies the input volume, then the attached
 * effect, then the render callback. stopNode() ends the thread, releases the recorder, clears the
 * buffer and calls the finish listener. Errors go to the RecordException listener.
 */
package com.garretra.songstudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The microphone node: a thread reads PCM from android.media.AudioRecord into a ring buffer of
 * the given size; render() hands it on with the input volume and the attached effect applied,
 * and keeps the pitch and loudness of the last block.
 */
public class AudioNodeMic extends AudioNode implements Runnable {

    public enum RecordErrorException {
        MIC_NOT_ALLOW,
        MIC_REUSEED,
        MIC_ERROR,
    }

    public interface RecordException {
        void onRecordException(RecordErrorException e);
    }

    private final AudioWrapBuffer mBuffer;
    private AudioRecord mRecord;
    private Thread mThread;
    private RenderCallback callback;
    private RecordException mRecordException;
    private AudioEffect mEffect;
    private float mVolume = 1f;
    private int mMinSize;
    private int mEffectParam;
    private boolean mEffectEnabled = true;
    private int mVoicePlayBack;
    /**
     * Volatile because the caller's thread sets these and the reading thread reads them.
     */
    private volatile boolean mPaused;
    private volatile boolean shouldStop;
    private volatile double mPitch;
    private volatile int mVice;
    boolean isRunning = false;

    public AudioNodeMic(int bufferSize) {
        mBuffer = new AudioWrapBuffer(bufferSize);
        setType(AudioNodeType.AudioNodeType_Mic);
    }

    public void setRecordException(RecordException e) {
        mRecordException = e;
    }

    private void reportError(RecordErrorException e) {
        if (mRecordException != null) {
            mRecordException.onRecordException(e);
        }
    }

    public void prepare() {
        if (mRecord != null) {
            return;
        }
        int channel = m_streamDescription.getChannels() == 1 ? AudioFormat.CHANNEL_IN_MONO
                : AudioFormat.CHANNEL_IN_STEREO;
        mMinSize = AudioRecord.getMinBufferSize(m_streamDescription.getSampleRate(), channel,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            // The recorder's buffer is twice the larger of the platform minimum and 4096 bytes.
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, m_streamDescription.getSampleRate(),
                    channel, AudioFormat.ENCODING_PCM_16BIT, Math.max(mMinSize, 4096) * 2);
        } catch (RuntimeException e) {
            mRecord = null;
        }
        // A constructor failure and an uninitialized recorder both end as MIC_NOT_ALLOW with
        // mRecord null, which startNode checks.
        if (mRecord == null || mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (mRecord != null) {
                mRecord.release();
            }
            mRecord = null;
            reportError(RecordErrorException.MIC_NOT_ALLOW);
        }
    }

    @Override
    public void startNode() {
        if (isRunning) {
            return;
        }
        prepare();
        if (mRecord == null) {
            return;
        }
        try {
            mRecord.startRecording();
        } catch (IllegalStateException e) {
            reportError(RecordErrorException.MIC_ERROR);
            return;
        }
        if (mRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // If the recorder is not recording, this is reported, but the reading thread is still
            // started.
            reportError(RecordErrorException.MIC_REUSEED);
        }
        shouldStop = false;
        isRunning = true;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void run() {
        // Each read asks for at least 2048 bytes, or for the platform minimum if that is larger.
        byte[] data = new byte[Math.max(mMinSize, 2048)];
        while (!shouldStop) {
            int n = mRecord.read(data, 0, data.length);
            if (n < 0) {
                reportError(RecordErrorException.MIC_ERROR);
                break;
            }
            // While paused the recorder is still read, so its buffer keeps draining, but the
            // blocks are thrown away.
            if (mPaused || n == 0) {
                continue;
            }
            measure(data, n);
            mBuffer.write(data, n);
        }
    }

    /**
     * Keeps the loudness (0-100) and the pitch in Hz (autocorrelation, 0 when unvoiced) of a block.
     */
    private void measure(byte[] data, int len) {
        // Only the first channel is analysed: sample i is read at byte 2*i*ch.
        int ch = Math.max(1, m_streamDescription.getChannels());
        int n = len / 2 / ch;
        double[] x = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            x[i] = (short) ((data[2 * i * ch] & 0xff) | (data[2 * i * ch + 1] << 8));
            sum += x[i] * x[i];
        }
        double rms = n > 0 ? Math.sqrt(sum / n) : 0;
        // RMS is scaled so that 8000 maps to 100 and anything louder is capped; e.g. RMS 2000
        // gives 25.
        mVice = (int) Math.min(100, rms * 100 / 8000);
        int rate = m_streamDescription.getSampleRate();
        // Lags cover periods from 1 ms to 1/70 s, i.e. 1000 Hz down to 70 Hz; at 44100 Hz that is
        // lags 44 to 630, limited by the block length.
        int minLag = rate / 1000, maxLag = Math.min(n - 1, rate / 70);
        double best = 0;
        int bestLag = 0;
        for (int lag = minLag; lag <= maxLag; lag++) {
            double c = 0;
            for (int i = 0; i + lag < n; i++) {
                c += x[i] * x[i + lag];
            }
            if (c > best) {
                best = c;
                bestLag = lag;
            }
        }
        // A block counts as voiced only if RMS exceeds 300 and the best correlation exceeds 0.3 of
        // the zero-lag energy; e.g. best lag 200 at 44100 Hz gives 220.5 Hz.
        mPitch = (rms > 300 && bestLag > 0 && best > 0.3 * sum) ? (double) rate / bestLag : 0;
    }

    @Override
    public int render(byte[] data, int frames) {
        int size = getSampleSize();
        // Bytes read are divided by the frame size, so a trailing partial frame is read but not
        // counted.
        int got = mBuffer.read(data, Math.min(data.length, frames * size)) / size;
        if (got > 0) {
            if (mVolume != 1f) {
                filter(data, got, mVolume);
            }
            if (mEffectEnabled && mEffect != null) {
                // The parameter is pushed on every block, so setEffectParam takes effect at the
                // next render.
                mEffect.setEffectParam(mEffectParam);
                mEffect.process(data, got * size / 2);
            }
        }
        if (callback != null) {
            // The callback runs even when nothing was read, and its return value replaces the
            // frame count.
            got = callback.renderCallback(0, data, got);
        }
        return got;
    }

    @Override
    public void attachEffect(AudioEffect effect) {
        mEffect = effect;
    }

    public void setEffectParam(int param) {
        mEffectParam = param;
    }

    public void enableEffect(boolean enable) {
        mEffectEnabled = enable;
    }

    public void changeVoicePlayBack(int on) {
        mVoicePlayBack = on;
    }

    @Override
    public void setRenderCallback(int bus, RenderCallback cb) {
        callback = cb;
    }

    @Override
    public void setInputVolume(int bus, float volume) {
        mVolume = volume;
    }

    /**
     * Drops what was recorded before the given frame of playback, so the voice lines up with it.
     */
    public void cutBuffer(long frame) {
        // Drops the smaller of the buffered bytes and getMinSize() bytes by reading them into a
        // scratch array.
        int bytes = (int) Math.min(mBuffer.contentSize(), getMinSize());
        mBuffer.read(new byte[Math.max(bytes, 0)], bytes);
    }

    public int bufLeft() {
        return mBuffer.contentSize();
    }

    public long getMinSize() {
        return mMinSize;
    }

    public long getLatency() {
        return m_streamDescription.getMillsByByte(mMinSize);
    }

    public double getCurrentPitch() {
        return mPitch;
    }

    public int getVice() {
        return mVice;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void reset() {
        mBuffer.clear();
    }

    @Override
    public void stopNode() {
        if (!isRunning) {
            return;
        }
        // shouldStop is set before the recorder stops, so the loop exits after its read returns
        // and join() can finish.
        shouldStop = true;
        try {
            mRecord.stop();
            mThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecord.release();
        mRecord = null;
        isRunning = false;
        mBuffer.clear();
        onFinished();
    }

    public void syncStop() {
        // Runs stopNode on its own thread so the caller does not wait for the join.
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopNode();
            }
        }).start();
    }
}
