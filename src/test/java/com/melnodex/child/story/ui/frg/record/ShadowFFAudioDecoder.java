package com.melnodex.child.story.ui.frg.record;

import com.garretra.songstudio.FFAudioDecoder;
import com.garretra.songstudio.StreamDescription;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the native (ffmpeg) decoder behind FFAudioDecoder: reads 16-bit PCM WAV files and
 * hands their samples out in the output's channel count; the node's own code resamples them. A file
 * is decoded at once, so decoding completes after the first pass.
 */
@Implements(FFAudioDecoder.class)
public class ShadowFFAudioDecoder {
    private RandomAccessFile file;
    private int rate = 44100, channels = 1, outRate = 44100, outChannels = 2;
    private long dataStart, dataEnd;
    private volatile boolean running, decoded;
    @RealObject
    private FFAudioDecoder decoder;

    @Implementation
    protected void ffmpegSetDataSource(String path, StreamDescription out) throws IOException {
        file = new RandomAccessFile(path, "r");
        outRate = out.getSampleRate();
        outChannels = out.getChannels();
        // RandomAccessFile reads big-endian and WAV is little-endian, so each value is
        // byte-reversed. The channel count sits at byte 22 and the rate at byte 24. Samples are
        // taken to start at byte 44 and run to the end of the file.
        file.seek(22);
        channels = Short.reverseBytes(file.readShort());
        rate = Integer.reverseBytes(file.readInt());
        dataStart = 44;
        dataEnd = file.length();
        file.seek(dataStart);
    }

    @Implementation
    protected void getCodecFormat(StreamDescription codec) {
        codec.setSampleRate(rate);
        // This reports the source rate but the output's channel count, because getDecodedData
        // already spreads each frame over outChannels.
        codec.setChannels(outChannels);
        codec.setAudioFormat(StreamDescription.AudioFormat_16BIT);
    }

    @Implementation
    protected double ffmpegDecoderStart() {
        running = true;
        decoded = false;
        return 0;
    }

    /** The whole file is at hand at once: one pass, then decoding is complete. */
    @Implementation
    protected int ffmpegDecodeFrame(int times) {
        // The first call sets decoded and returns 0. The next call while running marks the decoder
        // Completed and returns -1.
        if (running && decoded) {
            decoder.setStatus(FFAudioDecoder.Completed);
        }
        decoded = true;
        return running && decoder.getStatus() != FFAudioDecoder.Completed ? 0 : -1;
    }

    @Implementation
    protected void ffmpegDecoderStop() {
        running = false;
    }

    @Implementation
    protected void ffmpegDecoderReset() throws IOException {
        if (file != null) {
            file.seek(dataStart);
        }
    }

    /** Fills at most size output frames' worth of source frames; returns the frames given. */
    @Implementation
    protected int getDecodedData(byte[] data, int size) throws IOException {
        // This is the number of source frames that make size output frames. For example, size 1024
        // at 22050 Hz into 44100 Hz gives 512. It is at least 1 so a read always advances. The
        // long cast keeps size * rate from overflowing.
        int frames = (int) Math.max(1, (long) size * rate / outRate);
        byte[] in = new byte[frames * channels * 2];
        int got = file == null ? -1 : file.read(in, 0, (int) Math.min(in.length, dataEnd - file.getFilePointer()));
        int n = got <= 0 ? 0 : got / (channels * 2);
        for (int f = 0; f < n; f++) {
            for (int c = 0; c < outChannels; c++) {
                // Output channels past the source's last channel repeat it, so mono fills both
                // sides of stereo. data must hold n * outChannels * 2 bytes.
                int k = (f * channels + Math.min(c, channels - 1)) * 2;
                data[(f * outChannels + c) * 2] = in[k];
                data[(f * outChannels + c) * 2 + 1] = in[k + 1];
            }
        }
        return n;
    }

    @Implementation
    protected double currentPlaybackTime() throws IOException {
        // Seconds are bytes / (2 * channels * rate). For example, 88200 bytes of mono at 44100 Hz
        // gives 1.0 s.
        return file == null ? 0 : (file.getFilePointer() - dataStart) / (2.0 * channels * rate);
    }

    @Implementation
    protected double getDuration() {
        return (dataEnd - dataStart) / (2.0 * channels * rate);
    }

    @Implementation
    protected int getBufferUsedSize() throws IOException {
        return file == null ? 0 : (int) (dataEnd - file.getFilePointer());
    }
}
