/*
 * Decodes an audio source with native FFmpeg code and serves the resampled PCM to the audio graph
 * through render(). startNode() or startDecoder() resets the native decoder and starts a thread
 * that calls ffmpegDecodeFrame(8) until it returns a negative value. render() pulls decoded bytes
 * with getDecodedData, runs them through AudioNode.render and buffers them in mDecodeFifo until a
 * full block is available. Status changes go through setStatus, which posts to a Handler; in
 * Normal mode the Handler stops the node on Completed or Error, and in every mode it notifies the
 * DecodeListener.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;

import lib.common.base.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class FFAudioDecoder extends AudioNode {

    private static final String TAG = "FFAudioDecoder";

    Thread mThread;

    public interface DecodeListener {
        void onStatusChanged(FFAudioDecoder txAudioDecoder);
    }

    /**
     * Feeds OutputStream writes into the native buffer mDBuffer, so byte-stream producers can fill
     * it directly.
     */
    private class AudioDecoderOutputStream extends OutputStream {

        @Override
        public void write(int i) throws IOException {
            byte[] buffer = new byte[1];
            buffer[0] = (byte) i;
            mDBuffer.write(buffer, -1);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            mDBuffer.write(buffer, -1);
        }

        /**
         * Copies length bytes starting at offset into a new array before handing it to mDBuffer.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            byte[] data = new byte[length];
            for (int i = 0; i < data.length; i++) {
                data[i] = buffer[offset + i];
            }

            mDBuffer.write(data, offset);
        }

        @Override
        public void flush() throws IOException {
            super.flush();
        }

        @Override
        public void close() throws IOException {
            super.close();
        }
    }

    /**
     * Values held in mStatus and reported through DecodeListener.
     */
    public static final int Idle = 0;
    public static final int Prepared = 1;
    public static final int Playing = 2;
    public static final int Completed = 3;
    public static final int Full = 4;
    public static final int Error = 5;
    public static final int Stopped = 6;

    AudioNode.RenderCallback callback;
    private float volume = 0.8f;

    private long beginTime = 0;

    int mStatus = Idle;

    /**
     * Holds rendered bytes between render calls, so a decoded frame larger or smaller than the
     * requested block is split or gathered here. Built with 1024 * 100 = 102400.
     */
    private AudioWrapBuffer mDecodeFifo = new AudioWrapBuffer(1024 * 100);

    public FFAudioDecoder() {
        setType(AudioNode.AudioNodeType.AudioNodeType_Decoder);
    }

    /**
     * The default listener only logs; setDecodeListener replaces it only with a non-null listener.
     */
    DecodeListener mListener = new DecodeListener() {
        @Override
        public void onStatusChanged(FFAudioDecoder txAudioDecoder) {
            Logger.debug("FFAudioDecoder", "onStatusChanged " + mStatus);
        }
    };

    DBuffer mDBuffer = new DBuffer(0);

    public DBuffer getDBuffer() {
        return mDBuffer;
    }

    public void setDecodeListener(DecodeListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    private float mBegin;
    private float mEnd;

    @Override
    public void setRenderCallback(int i, RenderCallback cb) {
        callback = cb;
    }

    @Override
    public void setInputVolume(int i, float v) {
        volume = v;
    }

    /**
     * Reads mStatus when the message is handled, not when it was posted. After a Completed or
     * Error stop, the following Stopped message only notifies the listener, so the stop does not
     * repeat.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (mMod) {
                case Normal:
                    if (mStatus == FFAudioDecoder.Completed ||
                            mStatus == FFAudioDecoder.Error) {
                        Logger.debug("FFAudioDecoder", "has signal");
                        stopNode(false);
                    }
                    break;
                case Perform:
                    break;
                default:
                    break;
            }
            mListener.onStatusChanged(FFAudioDecoder.this);
        }
    };

    /**
     * A null streamType keeps the current output format; otherwise it becomes the output format.
     * Decoding is then resampled from the codec's rate to that output rate.
     */
    public void setDataSource(String path, StreamDescription streamType) {
        if (streamType == null) {
            streamType = m_streamDescription;
        } else {
            setOutputStreamFormat(streamType);
        }

        ffmpegSetDataSource(path, streamType);

        StreamDescription codecStream = new StreamDescription();
        getCodecFormat(codecStream);
        // The second argument is getSampleSize * 8 / channels. For example, a sample size of 4
        // with 2 channels gives 16.
        initResample(2, codecStream.getSampleSize() * 8 / codecStream.getChannels(), codecStream.getChannels(), streamType.getSampleRate(), codecStream.getSampleRate());
        // Clears the song-end state, so a new source can report its own end.
        mSongEndNum = 0;
        hasCall = false;
    }

    public void setStartEndTime(float beg, float end) {
        mBegin = beg;
        mEnd = end;
        ffmpegSetTime(mBegin, mEnd);
    }

    /**
     * Always posts message 0, so the Handler acts on whatever mStatus holds when the message runs.
     */
    public void setStatus(int what) {
        mStatus = what;
        Logger.debug("FFAudioDecoder", "setStatus: sendEmptyMessage: " + what);
        mHandler.sendEmptyMessage(0);
    }

    public int getStatus() {
        return this.mStatus;
    }

    public void prepare() {
        setStatus(Prepared);
    }

    /**
     * Loops until mDecodeFifo holds dataSize * getSampleSize() bytes, decoding one chunk per pass.
     * It then returns exactly dataSize after the callback and volume steps.
     */
    @Override
    public int render(byte[] data, int dataSize) {
        // 有数据就返回，没数据就解码一帧，
        int ret;

        while (true) {

            // 有数据就返回
            int haveData = mDecodeFifo.contentSize();
            if (haveData >= dataSize * getSampleSize()) {
                break;
            }

            // 解码一帧
            ret = getDecodedData(data, dataSize);

            // A short read means no more decoded data. Normal mode returns the short count at
            // once, bypassing the FIFO. Perform mode substitutes a full block of silence and
            // counts toward the song-end callback.
            if (ret < dataSize) {
                // 完毕，返回
                switch (mMod) {
                    case Normal:
                        return ret;
                    case Perform:
                        Arrays.fill(data, (byte) 0);
                        ret = dataSize;
                        callSongEnd();
                        break;
                    default:
                        break;
                }
            } else {
                // Any full read breaks the run of short reads that callSongEnd counts.
                mSongEndNum = 0;
            }

            // Chunks pass through the base node before buffering. Only a positive result is
            // stored, as ret * getSampleSize() bytes.
            ret = super.render(data, ret);
            if (ret > 0) {
                mDecodeFifo.write(data, ret * getSampleSize());
            }
        }

        mDecodeFifo.read(data, dataSize * getSampleSize());

        ret = dataSize;

        // Without a callback the result stays dataSize.
        if (callback != null) {
            ret = callback.renderCallback(0, data, dataSize);
        }
        // Scaling is skipped at 1.0 or above, so a volume above 1 does not amplify.
        if (volume < 1.f) {
            filter(data, dataSize, volume);
        }

        return ret;
    }

    private int mSongEndNum = 0;

    private void callSongEnd() {
        if (hasCall) {
            return;
        }

        if (mSongEndListener != null) {
            // Post-increment: counts 0 through 20 fail, so the listener fires on the 22nd short
            // read in a row, and only once until setDataSource clears hasCall.
            if (mSongEndNum++ > 20) {
                // 如果连续的0 超过20次，就回调
                mSongEndListener.onSongEnd();
                hasCall = true;
            }
        }
    }

    @Override
    public void startNode() {
        Logger.debug("FFAudioDecoder", "startNode: " + mStatus);

        // A second start while Playing is ignored. The decoding thread itself sets Playing after
        // its first successful frame.
        if (mStatus == Playing) {
            return;
        }

        super.startNode();
        mDecodeFifo.clear();
        ffmpegDecoderReset();
        // The native start returns seconds, stored here as milliseconds for getBeginTime.
        beginTime = (long) (ffmpegDecoderStart() * 1000);

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (ffmpegDecodeFrame(8) >= 0) {
                    if (mStatus != Playing) {
                        setStatus(Playing);
                    }
                }
            }
        });
        mThread.start();
    }

    /**
     * reset is true when called from stopNode() and false from the Handler. An already Stopped
     * decoder only gets its native reset.
     */
    final void stopNode(boolean reset) {
        Logger.debug("FFAudioDecoder", "stopNode needReset: " + reset
                + "; mStatus: " + mStatus);

        if (mStatus == Stopped) {
            if (reset) {
                ffmpegDecoderReset();
            }
            return;
        }

        Logger.debug("FFAudioDecoder", "stopNode");
        // The native decoder is stopped before the join, so the thread can end by its loop's own
        // exit condition.
        ffmpegDecoderStop();
        Logger.debug("FFAudioDecoder", "stop decoder stop 001");
        if (reset) {
            reset();
        }
        try {
            if (mThread != null) {
                mThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stopped is set and the FIFO cleared only after the decoding thread has ended, so no
        // thread adds data afterwards.
        setStatus(Stopped);
        mDecodeFifo.clear();
        onFinished();

        Logger.debug("FFAudioDecoder", "stopNode stop end");
    }

    @Override
    public void stopNode() {
        Logger.debug("FFAudioDecoder", "call stopNode");
        stopNode(true);
    }

    public void reset() {
        ffmpegDecoderReset();
        mDecodeFifo.clear();
        setStatus(Idle);
    }

    /**
     * Same startup as startNode, but without the Playing guard or the base startNode call.
     */
    public void startDecoder() {
        Logger.debug("FFAudioDecoder", "startDecoder");
        ffmpegDecoderReset();
        mDecodeFifo.clear();
        beginTime = (long) (ffmpegDecoderStart() * 1000);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (ffmpegDecodeFrame(8) >= 0) {
                    if (mStatus != Playing) {
                        setStatus(Playing);
                    }
                }
            }
        });
        mThread.start();

        Logger.debug("FFAudioDecoder", "startDecoder end");
    }


    public long getBeginTime() {
        return beginTime;
    }

    /**
     * Stops decoding and waits for the thread but leaves mStatus unchanged and does not call
     * onFinished.
     */
    public void stopDecoder() {
        Logger.debug("FFAudioDecoder", "stopDecoder");

        ffmpegDecoderStop();
        mDecodeFifo.clear();

        Logger.debug("FFAudioDecoder", "stop decoder stop 002");

        if (mThread != null && mThread.isAlive()) {
            try {
                mThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Logger.debug("FFAudioDecoder", "stopDecoder end");
    }

    /**
     * With needStop false, only the native state is reset and the status set to Idle. The FIFO and
     * any running thread are left as they are.
     */
    public void reset(boolean needStop) {
        if (needStop) {
            Logger.debug("FFAudioDecoder", "reset");

            ffmpegDecoderStop();
            mDecodeFifo.clear();

            Logger.debug("FFAudioDecoder", "stop decoder stop 002");

            if (mThread != null && mThread.isAlive()) {
                try {
                    mThread.join();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        ffmpegDecoderReset();
        setStatus(Idle);
    }

    public void release() {
        ffmpegDecoderRelease();
    }

    /**
     * Native resources are released here even if release() was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        Logger.debug("FFAudioDecoder", "finalize");
        callback = null;
        mListener = null;
        ffmpegDecoderRelease();
        super.finalize();
    }

    private OnSongEndListener mSongEndListener = null;

    public void setSongEndListener(OnSongEndListener listener) {
        mSongEndListener = listener;
    }

    private boolean checkStatus() {
        return true;
    }

    private boolean mShoudStop = false;

    public interface OnSongEndListener {
        void onSongEnd();
    }

    private boolean hasCall = false;

    public native void setRawFile(String filename);

    //  初始话播放器，准备解码
    private native void ffmpegDecoderPrepare();

    final native int ffmpegDecodeFrame(int times);

    //  填充解码后的PCM数据
    private native byte[] ffmpegDecoderGetData(int size);

    //  启动解码线程
    private native double ffmpegDecoderStart();

    //  停止解码线程
    private native void ffmpegDecoderStop();

    //  重新开始解混
    private native void ffmpegDecoderReset();

    //  释放资源
    private native void ffmpegDecoderRelease();

    //  设置播放的数据源
    private native void ffmpegSetDataSource(String filename,
                                            StreamDescription presetStreamDescription);

    //  跳转到指定的位置
    public native void seek(double pos);

    //  当前播放的时间
    public native double currentPlaybackTime();

    //  歌曲的时长
    public native double getDuration();

    private native void ffmpegSetTime(double beg, double end);

    /**
     * Returns the number of bytes filled; render treats any count below the request as the end of
     * the data.
     */
    public native int getDecodedData(byte[] data, int size);

    public native byte[] getDecodedData(int size);

    public native int getBufferUsedSize();

    public native int getBufferRemainSize();

    private native void getCodecFormat(StreamDescription streamDescription);

}
