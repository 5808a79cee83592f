/*
 * Routes the first audio track from a MediaExtractor through a MediaCodec decoder. One decoded
 * chunk at a time is kept in a reusable short array, and readSamples drains it before decoding
 * more. The decode and read methods hold the object's lock, and release resets the decode state so
 * load can run again.
 */
package com.melnodex.media.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes an audio file to 16-bit PCM through the platform's codecs. load opens a file (-1 on
 * failure); readSamples then hands out interleaved samples until the end of the file. Positions
 * are in milliseconds, the duration in seconds.
 */
public abstract class AudioDecoder {

    /**
     * Each dequeue waits up to 10 ms, and decodeSome makes up to two, so one readSamples call can
     * block for about 20 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaExtractor extractor;
    private MediaCodec codec;
    private int channels;
    private int sampleRate;
    private int bitrate;
    private int duration;
    private long positionUs;
    private boolean inputDone;
    private boolean outputDone;
    /**
     * Only grown, never shrunk; pendingOffset and pendingLength mark the samples not yet handed
     * out.
     */
    private short[] pending = new short[0];
    private int pendingOffset;
    private int pendingLength;

    /** The file extensions this decoder reads. */
    public abstract String[] getSupportedFormats();

    /** Samples per channel in one frame of this format. */
    public abstract int getSamplePerFrame();

    public String[] getSupportedExtensions() {
        return getSupportedFormats();
    }

    public String[] getFormats() {
        return getSupportedFormats();
    }

    /** Opens the file; 0 when ready, -1 when it cannot be read. */
    public synchronized int load(String path) {
        release();
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with audio/ is used; a file without
                // one leaves format null and load returns -1.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                release();
                return -1;
            }
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // KEY_DURATION is in microseconds and is truncated to whole seconds: 3,750,000 µs
            // gives 3.
            duration = format.containsKey(MediaFormat.KEY_DURATION)
                    ? (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000000L) : 0;
            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            } else if (duration > 0) {
                // Estimated from file size over duration: a 480,000-byte file lasting 30 s gives
                // 480,000 × 8 / 30 = 128,000 bits per second. A zero duration leaves bitrate as it
                // was.
                bitrate = (int) (new File(path).length() * 8 / duration);
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            return 0;
        } catch (Exception e) {
            release();
            return -1;
        }
    }

    /**
     * Copies decoded samples into buf and returns how many; 0 when none are ready yet or the file
     * has ended (see isEndOfFile).
     */
    public synchronized int readSamples(short[] buf) {
        if (codec == null) {
            return 0;
        }
        // Example: a 4096-sample chunk read into a 1024-long buf comes out over four calls, and
        // only the fifth call decodes again.
        if (pendingLength == 0 && !outputDone) {
            decodeSome();
        }
        int n = Math.min(buf.length, pendingLength);
        System.arraycopy(pending, pendingOffset, buf, 0, n);
        pendingOffset += n;
        pendingLength -= n;
        return n;
    }

    /**
     * Feeds at most one compressed sample in and takes at most one decoded buffer out per call;
     * either may find nothing ready, leaving pendingLength at 0.
     */
    private void decodeSome() {
        if (!inputDone) {
            int in = codec.dequeueInputBuffer(TIMEOUT_US);
            if (in >= 0) {
                ByteBuffer ib = codec.getInputBuffer(in);
                int size = extractor.readSampleData(ib, 0);
                if (size < 0) {
                    // An empty buffer with the end-of-stream flag tells the codec that input has
                    // ended; its last output comes back carrying the same flag.
                    codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (out >= 0) {
            ByteBuffer ob = codec.getOutputBuffer(out);
            ob.position(info.offset);
            ob.limit(info.offset + info.size);
            // The bytes between the codec's offset and offset plus size are read as native-order
            // 16-bit samples, so count is half the byte size.
            ShortBuffer sb = ob.order(ByteOrder.nativeOrder()).asShortBuffer();
            int count = sb.remaining();
            if (pending.length < count) {
                pending = new short[count];
            }
            sb.get(pending, 0, count);
            pendingOffset = 0;
            pendingLength = count;
            // Follows the start time of the chunk just decoded, not how much of it has been read.
            positionUs = info.presentationTimeUs;
            codec.releaseOutputBuffer(out, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputDone = true;
            }
        } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat f = codec.getOutputFormat();
            channels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }
    }

    /** True once every sample of the file has been handed out. */
    public synchronized boolean isEndOfFile() {
        return outputDone && pendingLength == 0;
    }

    public boolean isReadFinished() {
        return isEndOfFile();
    }

    public boolean isFinished() {
        return isEndOfFile();
    }

    public synchronized void seekTo(int msec) {
        if (codec == null) {
            return;
        }
        // The extractor lands on the nearest sync sample, which may differ from msec, yet
        // positionUs reports the requested time until the next chunk decodes. Flushing and zeroing
        // pendingLength drop all audio from before the seek.
        extractor.seekTo(msec * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        codec.flush();
        inputDone = false;
        outputDone = false;
        pendingLength = 0;
        positionUs = msec * 1000L;
    }

    /** The play position of the last samples handed out, in milliseconds. */
    public synchronized int getCurrentPosition() {
        return (int) (positionUs / 1000);
    }

    /** The length of the file in seconds. */
    public int getDuration() {
        return duration;
    }

    public int getChannels() {
        return channels;
    }

    public int getChannelNum() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** Bytes per sample: always 16-bit PCM. */
    public int getSampleWidth() {
        return 2;
    }

    public synchronized void release() {
        if (codec != null) {
            try {
                // stop can throw IllegalStateException depending on codec state; it is ignored so
                // release still runs.
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        inputDone = false;
        outputDone = false;
        pendingLength = 0;
        positionUs = 0;
    }
}
