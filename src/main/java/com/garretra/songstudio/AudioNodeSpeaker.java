package com.garretra.songstudio;

import android.media.AudioTrack;

/**
 * The speaker node of the studios: CopyOfAudioNodeSpeaker plus flushing, a playback time counted
 * from the last seek, and a stop that does not report to the finish listener.
 */
public class AudioNodeSpeaker extends CopyOfAudioNodeSpeaker {

    interface onMarkerListen {
        void onMarkerFirst(int frame);
    }

    private long mLastHeadPosition;
    private onMarkerListen mMarkerListen;

    public void setOnMarkerListen(onMarkerListen l) {
        mMarkerListen = l;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        super.onMarkerReached(track);
        if (mMarkerListen != null) {
            // The listener gets the head position at the moment the marker was reached.
            mMarkerListen.onMarkerFirst(track.getPlaybackHeadPosition());
        }
    }

    public void flush() {
        if (mPlayer != null) {
            mPlayer.flush();
        }
    }

    public void changeLastPlaybackHeadPosition() {
        if (mPlayer != null) {
            // This marks the current head so getCurrentPlaybackTime() counts from here, for
            // example after a seek.
            mLastHeadPosition = mPlayer.getPlaybackHeadPosition();
        }
    }

    @Override
    public long getCurrentPlaybackTime() {
        if (mPlayer != null) {
            // Frames since the mark are turned into milliseconds: 88200 frames at 44100 Hz give
            // 2000 ms.
            return (mPlayer.getPlaybackHeadPosition() - mLastHeadPosition) * 1000L
                    / m_streamDescription.getSampleRate();
        }
        return 0;
    }

    public long getTotalPlaybackTime() {
        // The total uses the parent's count, which changeLastPlaybackHeadPosition() does not
        // reset.
        return super.getCurrentPlaybackTime();
    }

    public boolean isPaused() {
        return mPlayer != null && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    /** Not playing before prepare() made the track (the preview's progress asks from the start). */
    @Override
    public boolean isPlaying() {
        return mPlayer != null && super.isPlaying();
    }

    /**
     * The play loop counts its buffer in bytes, the nodes it pulls from count frames.
     */
    @Override
    public int render(byte[] buffer, int size) {
        // Bytes are turned into frames and back: 4096 bytes at a sampleSize of 4 is 1024 frames,
        // and 1000 frames rendered returns 4000 bytes.
        return super.render(buffer, size / sampleSize) * sampleSize;
    }

    public void stopNoCallback() {
        if (!isRunning) {
            return;
        }
        // The track is stopped and the play thread joined, but the finish listener is not told.
        mPlayer.stop();
        shouldStop = true;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mStatus = 0;
        // The flags are cleared so the node can be started again.
        shouldStop = false;
        isRunning = false;
    }
}
