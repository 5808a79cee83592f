/*
 * Decodes an mp3 or aac file through a native decoder and streams the 16-bit PCM to an AudioTrack
 * from two worker threads. play picks the decoder by extension, reads the stream parameters,
 * builds the track and a shared sample buffer, then starts a decode thread and a write thread. The
 * two threads pass the buffer back and forth on this object's monitor: pendingCount above zero
 * means a chunk waits for the track, zero means the decoder may refill it. decodeLock guards the
 * decoder and trackLock the track, so seek, pause and reset can run from the caller's thread while
 * the workers are active.
 */
package com.melnodex.child.story.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.media.decoder.AudioDecoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;
import lib.common.base.log.Logger;

/**
 * 音频（mp3、aac）解码播放器，在线程中实现解码和播放，播放的时候可以使用AudioTrack动态设置音量。本类无GUI。
 */
public class PcmAudioPlayer extends BasePlayer {

    private static final String TAG = "PcmAudioPlayer";
    /**
     * The decode buffer length is rounded up to a multiple of this; the bit mask rounding in play
     * relies on it being a power of two.
     */
    private static final int CHUNK_FRAMES = 4096;

    private AudioDecoder decoder; // 解码器

    private AudioTrack audioTrack = null;

    private short[] pcmBuffer; // 解码后的pcm数据
    /**
     * Set by requestStop and reset and cleared by play; both worker loops check it before each
     * step.
     */
    private boolean stopRequested; // 停止请求
    private boolean endOfStream; // 文件末尾
    /**
     * Counts shorts, that is samples across all channels, not frames.
     */
    private int pendingCount; // pcmBuffer中的元素数量

    private DecodeThread decodeThread = null;
    private WriteThread writeThread = null;

    private final Object trackLock = new Object();
    private final Object stateLock = new Object();
    private final Object decodeLock = new Object();

    private boolean isEndOfStream() {
        return endOfStream;
    }

    /**
     * This call blocks until the write thread has emptied the buffer, refills it and returns
     * samples divided by channels, so 8192 samples of a stereo stream give 4096. It returns 0 when
     * nothing was read or the wait was interrupted; endOfStream is updated only when a read
     * returned nothing.
     */
    private synchronized int decodeChunk() {
        // pcmBuffer中的数据未消耗完时，等待
        while (pendingCount > 0) {
            try {
                // wait releases this monitor so writeChunk can run; the 10 ms timeout makes the
                // loop recheck even without a notify.
                wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return 0;
            }
        }

        // 解码
        int channels;
        synchronized (decodeLock) {
            pendingCount = decoder.readSamples(pcmBuffer);
            if (pendingCount == 0) {
                endOfStream = decoder.isReadFinished();
                channels = 0;
            } else {
                channels = decoder.getChannelNum();
            }
        }

        int pcmUnits;
        if (pendingCount > 0 && channels > 0) {
            pcmUnits = pendingCount / channels;
        } else {
            pcmUnits = 0;
        }

        // Wakes writeChunk if it is waiting for data.
        notifyAll();

        return pcmUnits;
    }

    /**
     * This call waits until a chunk is ready or the stream has ended, then writes the whole chunk
     * and clears pendingCount so decodeChunk may refill. When paused, or when the write returns an
     * error code, pendingCount is left unchanged and the same chunk is tried again on the next
     * call.
     */
    private synchronized void writeChunk() {
        // 无数据，未到末尾，等待
        while (pendingCount == 0 && !endOfStream) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // 写入数据
        if (pendingCount > 0) {
            int written;
            synchronized (trackLock) {
                // Checked under trackLock, the same lock pause holds while pausing the track, so
                // no write starts while the pause is in progress.
                if (isPaused()) {
                    return;
                }
                written = audioTrack.write(pcmBuffer, 0, pendingCount);
            }
            // The error code is passed to errorListener as its what argument.
            if (written == AudioTrack.ERROR_BAD_VALUE || written == AudioTrack.ERROR_INVALID_OPERATION) {
                if (errorListener != null) {
                    errorListener.onError(this, written, 0);
                }
                return;
            }
            pendingCount = 0;    // written=0如何处理？重置，直接取下一块
        }

        // 通知解码线程
        notifyAll();
    }

    /**
     * 播放线程
     */
    class WriteThread extends Thread {
        @Override
        public void run() {
            super.run();

            // The loop runs until a stop is requested or the player reports stopped; the 20 ms
            // sleep paces writes, and an interrupt from reset ends the loop.
            while (!stopRequested && !isStopped()) {
                // No chunk is written while paused; an interrupt during this wait ends the thread.
                while (isPaused()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Logger.logException(e);
                        return;
                    }
                }

                writeChunk();
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    /**
     * 解码线程
     */
    class DecodeThread extends Thread {
        private boolean mFinished = false;

        @Override
        public void run() {
            super.run();

            Logger.info(TAG, "mPlayOver = " + stopRequested);
            while (true) {
                if (stopRequested) {
                    break;
                }

                // mFinished is set on an earlier pass, so completion is reported one pass after
                // the decoder ran dry; the callback runs on this decode thread, and the last chunk
                // may still be waiting for the write thread at that moment.
                if (mFinished) {
                    Logger.info(TAG, "finish decoding!");
                    setState(5);
                    if (completionListener != null) {
                        completionListener.onCompletion(PcmAudioPlayer.this);
                    }
                    break;
                }
                if (isStopped())
                    break;

                // A result of 0 ends decoding only when the decoder also reports its read
                // finished.
                int channels = decodeChunk();
                if (channels == 0) {
                    mFinished = isEndOfStream();
                }
                try {
                    Thread.sleep(30);
                } catch (Exception e) {
                    break;
                }
            }
            Logger.warn(TAG, "decoder is stopping...");
        }
    }

    @Override
    public void setVolume(float left, float right) {
        // Only a track that play has already built is affected; before that the call has no
        // effect.
        if (audioTrack != null) {
            audioTrack.setStereoVolume(left, right);
        }
    }

    /**
     * 请求停止
     */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * 获取当前位置
     */
    @Override
    public int getPosition() {
        if (decoder == null) {
            return 0;
        }
        return decoder.getCurrentPosition();
    }

    /**
     * 获取当前音频总时间(ms)
     */
    @Override
    public int getDuration() {
        if (decoder == null) {
            return 0;
        }
        // The decoder reports whole seconds, converted here to milliseconds: 95 s gives 95000.
        return decoder.getDuration() * 1000;
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        Logger.info(TAG, "func: pause");
        if (!isPlaying()) {
            return;
        }

        setState(3);
        synchronized (trackLock) {
            if (audioTrack != null) {
                try {
                    audioTrack.pause();
                } catch (IllegalStateException e) {
                    Logger.logException(e);
                    return;
                }
            }
        }
    }


    /**
     * 按文件后缀名选择解码器并开始播放
     */
    @Override
    public boolean play(String path) {
        // reset stops both threads and releases the old decoder and track, and it also sets
        // stopRequested, so the flag must be cleared afterwards or the new threads would exit at
        // once.
        reset(); // 先停止上次
        stopRequested = false;

        // 根据后缀名，判断是否需要重建解码器
        int pos = path.lastIndexOf(".");
        if (pos == -1)
            return false;
        String ext = path.substring(pos + 1);

        if (decoder != null) {
            String[] exts = decoder.getFormats();
            boolean useCurrentDecoder = false;
            for (int i = 0; i < exts.length; ++i) {
                if (exts[i].equalsIgnoreCase(ext)) {
                    Logger.info(TAG, "useCurrentDecoder = true!");
                    useCurrentDecoder = true;
                    break;
                }
            }
            if (!useCurrentDecoder)
                decoder = null;
        }

        // Only aac and mp3, in any letter case, get a decoder; any other extension returns false.
        if (decoder == null) {
            if (ext.equalsIgnoreCase("aac")) {
                decoder = new NativeAACDecoder();
            } else if (ext.equalsIgnoreCase("mp3")) {
                decoder = new NativeMP3Decoder();
            } else
                return false;
        }

        setState(1);
        Logger.info(TAG, "play, now load file.");

        // 读解码器信息
        int channelNum;
        int sampleRate;
        int bitRate;
        int duration;
        int samplePerFrame;
        synchronized (decodeLock) {
            // Loading and reading the parameters under decodeLock keeps seekTo from acting on the
            // decoder mid-load; a load result of -1 or any parameter equal to zero rejects the
            // file.
            if (decoder.load(path) == -1) {
                setState(0);
                return false;
            }
            channelNum = decoder.getChannelNum();
            sampleRate = decoder.getSampleRate();
            bitRate = decoder.getBitrate();
            duration = decoder.getDuration(); // 正确时单位为秒，音频时长(秒)
            samplePerFrame = decoder.getSamplePerFrame(); // 每帧包含的采样数
            if (channelNum == 0 || sampleRate == 0 || bitRate == 0 || duration == 0 || samplePerFrame == 0) {
                setState(0);
                return false;
            }
        } // end of locked

        Logger.info(TAG, "play, finish loading file.");
        Logger.info(TAG, "ChannelNum: " + channelNum + "  SampleRate: " + sampleRate + "  Bitrate: " + bitRate
                + "  Duration: " + duration + " SamplePerFame: " + samplePerFrame);

        // 音频缓冲
        int channelConfig = channelNum <= 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        // Twice the platform minimum, in bytes; one channel uses the mono layout and any higher
        // count the stereo layout.
        int bufferSize = 2 * AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize == AudioTrack.ERROR) {
            if (errorListener != null) {
                errorListener.onError(this, bufferSize, 0);
            }
            setState(0);
            return false;
        }

        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            Logger.logException(e);
            if (errorListener != null) {
                errorListener.onError(this, -1, 0);
            }
            setState(0);
            return false;
        }

        // 解码缓冲，按CHUNK_FRAMES对齐
        int pcmLen = ((bufferSize >> 1) + CHUNK_FRAMES - 1) & ~(CHUNK_FRAMES - 1);
        // pcmLen turns bytes into 16-bit samples and rounds up to a multiple of CHUNK_FRAMES, so a
        // 14208-byte buffer gives 7104 samples, rounded to 8192; an existing array of that length
        // is reused.
        if (pcmBuffer == null || pcmBuffer.length != pcmLen) {
            pcmBuffer = null;
            pcmBuffer = new short[pcmLen];
        }

        setState(2);
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }

        // With autoPlay the track starts and infoListener gets what 0, extra 1; otherwise the
        // track stays stopped and the state is set to 3.
        if (autoPlay) {
            synchronized (trackLock) {
                try {
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    return false;              // mp3 file error
                }
            }
            setState(4);
            if (infoListener != null) {
                infoListener.onInfo(this, 0, 1);
            }
        } else {
            setState(3);
        }

        // Both threads start only after the track and buffer exist.
        decodeThread = new DecodeThread();
        decodeThread.setName("decode_thread");

        writeThread = new WriteThread();
        writeThread.setName("play_thread");

        decodeThread.start();
        writeThread.start();

        return true;
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        Logger.trace(TAG, "func: release");

        // Besides the reset, every listener is dropped, so nothing is reported until new listeners
        // are set.
        reset();

        completionListener = null;
        errorListener = null;
        preparedListener = null;
        bufferingListener = null;
        infoListener = null;
    }

    @Override
    public void reset() {
        Logger.trace(TAG, "func: reset");
        // The stop flag is set before the interrupts so each worker leaves its loop rather than
        // going back to sleep or waiting.
        requestStop();

        // kill解码线程
        if (decodeThread != null) {
            if (decodeThread.isAlive()) {
                try {
                    decodeThread.interrupt();
                    // join lets the thread finish before the decoder and track are released below,
                    // so no worker touches them afterwards.
                    decodeThread.join();
                } catch (InterruptedException e) {

                }
                decodeThread = null;
            }
        }

        // kill播放线程
        if (writeThread != null) {
            if (writeThread.isAlive()) {
                try {
                    writeThread.interrupt();
                    writeThread.join();
                } catch (InterruptedException e) {

                }
                writeThread = null;
            }
        }

        // 释放解码器
        synchronized (decodeLock) {
            if (decoder != null) {
                decoder.release();
            }
            pendingCount = 0;
            endOfStream = false;
            decoder = null;
        }

        // 销毁AudioTrack
        synchronized (trackLock) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }

        // 重置状态
        setState(0);
        Logger.info(TAG, "leave reset.");
    }

    /**
     * 从暂停恢复播放
     */
    @Override
    public void resume() {
        Logger.info(TAG, "func: resume");
        // Only a paused player resumes; the track restarts before the state becomes 4.
        if (!isPaused()) {
            Logger.info(TAG, "not paused");
            return;
        }

        synchronized (trackLock) {
            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    Logger.logException(e);
                    return;
                }
            }
        }
        setState(4);
    }

    /**
     * 重新定位播放位置
     */
    @Override
    public void seekTo(int seconds) {
        // Taking decodeLock keeps the seek from running during readSamples on the decode thread;
        // the value reaches the decoder unchanged.
        synchronized (decodeLock) {
            if (decoder != null) {
                decoder.seekTo(seconds);
            }
        }
    }

    /**
     * 获取AudioSessionId
     */
    public int getAudioSessionId() {
        return 0;
    }

    public boolean prepare(String path) {
        return false;
    }

    @Override
    public void setLooping(boolean flag) {

    }

    public void setMuted(boolean bMuted) {

    }
}
