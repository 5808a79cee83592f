/*
 * Replaces SongStudio's native calls under Robolectric. attachURL must come before record, because
 * the recorder thread reads the attached WAV path. record starts a thread that writes mic PCM into
 * BaseSongStudio.RecordFilePath and writes the matching span of the WAV, as 16-bit stereo, into
 * BaseSongStudio.songPcmFilePath. pause and resume toggle writing, and stop joins the thread. Each
 * status change is queued for pollStatus, which blocks until one arrives. The time getters all
 * derive milliseconds from the bytes recorded.
 */
package com.melnodex.child.story.ui.frg.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.garretra.songstudio.BaseSongStudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import cn.gallavia.songstudio.SongStudio;

/**
 * Stand-in for the native karaoke engine behind SongStudio's native methods (its library can't be
 * had): records the mic (16-bit stereo PCM at 44.1 kHz, the studio's format) into
 * BaseSongStudio.RecordFilePath and the attached accompaniment (a 16-bit WAV) as it is played, in
 * step, into BaseSongStudio.songPcmFilePath, which a video take is previewed and saved from;
 * counts the time sung and reports its status changes to the status loop. Other native calls do
 * nothing.
 */
@Implements(SongStudio.class)
public class ShadowSongStudio {
    /**
     * take() blocks the polling thread until a value is queued, so the app's status and event
     * loops wait here.
     */
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
    private final int rate = 44100;
    private volatile long bytes;
    private volatile boolean recording, paused;
    private Thread recorder;
    private String url;

    @Implementation
    protected void attachURL(String url) {
        this.url = url;
    }

    @Implementation
    protected int pollStatus() throws InterruptedException {
        return statuses.take();
    }

    @Implementation
    protected int pollEvents() throws InterruptedException {
        return events.take();
    }

    @Implementation
    protected void exitPollStatus() {
        // A -1 is queued to wake a blocked pollStatus so its loop can end.
        statuses.add(-1);
    }

    @Implementation
    protected void dealloc() {
        statuses.add(-1);
        // Both queues get -1, so neither polling thread stays blocked.
        events.add(-1);
    }

    @Implementation
    protected void record(String path, int before, int after) {
        // State is reset before the thread starts; the path, before and after arguments are not
        // used, and output goes to the BaseSongStudio paths.
        bytes = 0;
        paused = false;
        recording = true;
        recorder = new Thread(new Runnable() {
            @Override
            public void run() {
                // 8192 bytes is 2048 frames of 16-bit stereo.
                int size = 8192;
                AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, size);
                byte[] buffer = new byte[size];
                try (FileOutputStream out = new FileOutputStream(BaseSongStudio.RecordFilePath);
                     FileOutputStream played = new FileOutputStream(BaseSongStudio.songPcmFilePath)) {
                    // The whole WAV is loaded at once; little-endian order matches WAV header and
                    // sample fields.
                    ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(url))).order(ByteOrder.LITTLE_ENDIAN);
                    // Channels and sample rate are read at their offsets in a 44-byte header, and
                    // the samples are taken to start at byte 44.
                    int channels = wav.getShort(22), songRate = wav.getInt(24);
                    mic.startRecording();
                    while (recording) {
                        int n = mic.read(buffer, 0, buffer.length);
                        // While paused, the mic is still drained but nothing is written and bytes
                        // stays put, so played time stops too.
                        if (n > 0 && !paused) {
                            out.write(buffer, 0, n);
                            byte[] song = new byte[n];
                            // Steps one stereo 16-bit frame (4 bytes) at a time, and i + 3 < n
                            // skips a trailing partial frame.
                            for (int i = 0; i + 3 < n; i += 4) {
                                // Maps the recorded frame to a source frame by the rate ratio: at
                                // 22050 Hz mono, bytes + i = 8000 gives frame 2000, source frame
                                // 1000, offset 44 + 2000 = 2044.
                                int at = 44 + (int) ((bytes + i) / 4 * songRate / rate) * channels * 2;
                                // Past the end of the WAV, silence is written.
                                short v = at + 1 < wav.limit() ? wav.getShort(at) : 0;
                                // Only the first source channel is read and written little-endian
                                // into both output channels.
                                song[i] = song[i + 2] = (byte) v;
                                song[i + 1] = song[i + 3] = (byte) (v >> 8);
                            }
                            played.write(song);
                            bytes += n;
                        }
                    }
                } catch (IOException e) {
                    // IOException is rethrown unchecked on the recorder thread; the finally block
                    // still releases the mic.
                    throw new IllegalStateException(e);
                } finally {
                    mic.stop();
                    mic.release();
                }
            }
        });
        recorder.start();
        // Recording is reported only after the thread is running.
        statuses.add(SongStudio.SongStudioStatus_Recording);
    }

    @Implementation
    protected void pause() {
        paused = true;
        statuses.add(SongStudio.SongStudioStatus_Paused);
    }

    @Implementation
    protected void resume() {
        paused = false;
        statuses.add(SongStudio.SongStudioStatus_Recording);
    }

    @Implementation
    protected void stop() throws InterruptedException {
        recording = false;
        if (recorder != null) {
            // Joining before reporting Stopped ensures both files are closed and complete when
            // listeners react.
            recorder.join();
            recorder = null;
        }
        statuses.add(SongStudio.SongStudioStatus_Stopped);
    }

    @Implementation
    protected long playedTime() {
        // Four bytes per frame at 44100 Hz, so 176400 bytes give 1000 ms; multiplying first keeps
        // millisecond precision, and 4L keeps the product in long.
        return bytes * 1000 / (rate * 4L);
    }

    @Implementation
    protected long totalTime() {
        // Total and current time both equal the time recorded so far.
        return playedTime();
    }

    @Implementation
    protected long currentTime() {
        return playedTime();
    }
}
