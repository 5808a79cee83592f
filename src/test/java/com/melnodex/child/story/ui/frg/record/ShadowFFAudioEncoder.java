/*
 * Replaces FFAudioEncoder's native calls under Robolectric and writes raw PCM into a WAV file.
 * Calls must come in order: ffmpegEncoderSetFile, then ffmpegEncoderStart, then repeated setData
 * and encodeFrame, then ffmpegEncoderStop. setData appends bytes after a reserved header,
 * encodeFrame only paces the caller, and stop fills in the header now that the size is known, then
 * closes the file.
 */
package com.melnodex.child.story.ui.frg.record;

import com.garretra.songstudio.FFAudioEncoder;
import com.garretra.songstudio.StreamDescription;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the native (ffmpeg) encoder behind FFAudioEncoder: writes the frames it is given
 * as a 16-bit PCM WAV file.
 */
@Implements(FFAudioEncoder.class)
public class ShadowFFAudioEncoder {
    private RandomAccessFile file;
    private StreamDescription format;
    private volatile boolean running;

    @Implementation
    protected void ffmpegEncoderSetFile(String name, StreamDescription in, StreamDescription out) throws IOException {
        // Truncates any existing file and reserves 44 zero bytes, which ffmpegEncoderStop later
        // overwrites with the real header.
        file = new RandomAccessFile(name, "rw");
        file.setLength(0);
        file.write(new byte[44]);
        // Only the output description is kept; it sets the bytes per frame, the rate and the
        // channels in the header.
        format = out;
    }

    @Implementation
    protected void ffmpegEncoderStart() {
        running = true;
    }

    @Implementation
    protected synchronized void ffmpegEncoderSetData(byte[] data, int frames) throws IOException {
        // getSampleSize is bytes per frame, so 240 frames at 4 bytes write 960 bytes; synchronized
        // with stop so a write cannot interleave with the header rewrite.
        file.write(data, 0, frames * format.getSampleSize());
    }

    @Implementation
    protected int getBufferRemainSize() {
        // 1 << 20 is 1048576, reported as free room so the caller never waits for space.
        return 1 << 20;
    }

    @Implementation
    protected int ffmpegEncodeFrame(int dataLen) throws InterruptedException {
        Thread.sleep(5);
        // Returns -1 once stop has cleared running, which ends the caller's encode loop.
        return running ? 0 : -1;
    }

    @Implementation
    protected synchronized void ffmpegEncoderStop(int flag) throws IOException {
        running = false;
        // Data size is the file length minus the reserved header, so a 96044-byte file gives
        // 96000.
        int size = (int) file.length() - 44, rate = format.getSampleRate(), block = format.getSampleSize();
        file.seek(0);
        file.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so every WAV field is byte-reversed into
        // little-endian; RIFF size is 36 plus data, the 44-byte header less its first 8.
        file.writeInt(Integer.reverseBytes(36 + size));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) format.getChannels()));
        file.writeInt(Integer.reverseBytes(rate));
        // Byte rate is rate times bytes per frame, for example 44100 × 4 = 176400.
        file.writeInt(Integer.reverseBytes(rate * block));
        file.writeShort(Short.reverseBytes((short) block));
        file.writeShort(Short.reverseBytes((short) 16));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(size));
        // The file is closed here, so no data may be set after stop.
        file.close();
    }
}
