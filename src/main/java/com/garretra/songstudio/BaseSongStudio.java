/*
 * Shared state for the concrete studios, which implement the abstract lifecycle calls (record,
 * pause, resume, stop, retry, saveBuffer) and the rest of SongStudioInterface. The setters here
 * only store what the screens pass in; subclasses read these fields and call the stored listeners.
 * setHeadSetPlug goes through onValueChanged, which this class leaves to each concrete studio.
 */
package com.garretra.songstudio;

import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.utils.DpUtil;

/**
 * State and settings shared by the Java studios: the song and its mixed result, the status, the
 * slice to record, the voice delays, the PCM files and the listeners.
 */
public abstract class BaseSongStudio implements SongStudioInterface {

    public enum SongStudioStatus {
        Initted,
        Recording,
        Paused,
        Previewing,
        Saving,
        Stopped,
    }

    public interface OnFinishListener {
        void onFinished(BaseSongStudio studio);
    }

    public interface OnInterruptListener {
        void OnInterrupted(BaseSongStudio studio, AudioNode.InterruptAction action);
    }

    /** The recorded voice, as PCM. */
    public static String RecordFilePath = DpUtil.getStoragePath() + "/record.pcm";
    /** The accompaniment as decoded while recording, as PCM. */
    public static String songPcmFilePath = DpUtil.getStoragePath() + "/song.pcm";
    public static String audioFilePath = DpUtil.getStoragePath() + "/audio.mp4";
    public static String videoFilePath = DpUtil.getStoragePath() + "/video.mp4";

    /**
     * Every studio starts as Initted; no method here changes the status, so moving it along is the
     * subclasses' job.
     */
    public SongStudioStatus status = SongStudioStatus.Initted;
    public Song song;
    public Song mixedSong;
    static StreamDescription sd_44K = new StreamDescription(44100, 2, 1);
    /**
     * Each studio starts with the one shared sd_44K instance as its description until a subclass
     * assigns another.
     */
    public StreamDescription mDescription = sd_44K;

    public boolean isSlice = false;
    /**
     * A sliceEnd of -1 stands for the end of the song; the values only count while isSlice is
     * true.
     */
    public float sliceBegin = 0, sliceEnd = -1;
    public long mStartDelay = 0;
    public long totalDelayTime = 0;
    public long initDelayTime = 0;
    /**
     * allDelayTime is only recomputed in setInitDelayTime, so a later change to totalDelayTime
     * leaves it stale until that setter runs again.
     */
    public long allDelayTime = 0;
    public long mSeekDelay = 0;
    public int savingQuitCount = 3;
    public int mSeekDelayFrames = 0;

    protected OnFinishListener onFinishListener;
    protected OnInterruptListener onInterruptListener;
    protected OnPitchChangeListener pitchListener;
    protected AudioNodeMic.RecordException mRecordException;
    protected boolean mHaveMic = true;

    public abstract void record();

    public abstract void stop();

    public abstract void retry();

    public abstract void pause();

    public abstract void resume();

    public abstract void saveBuffer();

    public abstract boolean isSinging();

    public abstract boolean isWritingByteBuffer();

    /**
     * A studio that does not override this reports a pitch of 0.
     */
    public double getCurrentPitch() {
        return 0;
    }

    /**
     * Records only from begin to end (seconds, end -1 for the whole song).
     */
    public void setSlice(boolean slice, float begin, float end) {
        isSlice = slice;
        sliceBegin = begin;
        sliceEnd = end;
    }

    public void setStartDelay(long delay) {
        mStartDelay = delay;
    }

    /**
     * Assign totalDelayTime before this call, since the sum is taken now: with totalDelayTime 200
     * and delay 50, allDelayTime becomes 250.
     */
    public void setInitDelayTime(long delay) {
        initDelayTime = delay;
        allDelayTime = totalDelayTime + initDelayTime;
    }

    @Override
    public void setRecordException(AudioNodeMic.RecordException e) {
        mRecordException = e;
    }

    @Override
    public void setOnInterruptListener(OnInterruptListener listener) {
        onInterruptListener = listener;
    }

    @Override
    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    @Override
    public void setPitchListener(OnPitchChangeListener listener) {
        pitchListener = listener;
    }

    @Override
    public void setHeadSetPlug(boolean plugged) {
        // The plug state reaches the engine under the key "headphone" as a Boolean.
        onValueChanged("headphone", plugged);
    }

    @Override
    public boolean isRT() {
        return false;
    }

    @Override
    public void setHaveMic(boolean haveMic) {
        mHaveMic = haveMic;
    }
}
