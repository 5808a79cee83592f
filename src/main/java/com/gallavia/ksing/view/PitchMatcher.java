/*
 * Finds how far the recorded voice sits from the accompaniment and applies that delay to the
 * studio. start() runs match() on a new thread. match() uses envelope() to turn the first 20 s of
 * each PCM file into one loudness value per 10 ms step, then slides the voice against the song by
 * up to ±50 steps and keeps the lag with the largest dot product. The result is posted to the main
 * looper, stored, passed to studio.setDelay and shown as a toast. The volatile running flag,
 * cleared by stop() or release(), cuts the search short and makes a posted result be dropped.
 */
package com.gallavia.ksing.view;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garretra.songstudio.BaseSongStudio;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Lines the recorded voice up with the accompaniment: compares the loudness envelopes (10 ms
 * steps) of the first 20 s of both PCM files and moves the voice by the lag where they agree
 * best, within half a second either way.
 */
public class PitchMatcher {
    private static final int STEP_MS = 10;
    /**
     * Lags are counted in envelope steps, so 50 steps of 10 ms bound the search to ±500 ms.
     */
    private static final int MAX_LAG = 50;
    private static final int SPAN_MS = 20000;

    private final Fragment fragment;
    private final BaseSongStudio studio;
    private final ViewGroup rootView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set from the main thread by start and stop and read by the search thread, hence volatile.
     */
    private volatile boolean running;

    /** The offset found (ms, positive moves the voice earlier) and the one applied to the mix. */
    public long matchedOffset;
    public long delayTime;

    public PitchMatcher(Fragment fragment, BaseSongStudio studio, ViewGroup rootView) {
        this.fragment = fragment;
        this.studio = studio;
        this.rootView = rootView;
    }

    public void start() {
        if (studio == null) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long offset = match(BaseSongStudio.RecordFilePath, BaseSongStudio.songPcmFilePath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once stop() or release() has run, the offset is discarded and nothing is
                        // applied.
                        if (!running) {
                            return;
                        }
                        matchedOffset = offset;
                        delayTime = offset;
                        // A zero offset is stored but neither applied nor announced.
                        if (offset != 0) {
                            studio.setDelay(offset, true);
                            showHint(offset > 0 ? "根据智能匹配，人声前移" + offset + "ms"
                                    : "根据智能匹配，人声后移" + (-offset) + "ms");
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        running = false;
    }

    public void release() {
        stop();
        // Also drops a result that is still queued on the main looper.
        handler.removeCallbacksAndMessages(null);
    }

    public void showHint(String text) {
        if (rootView != null) {
            Toast.makeText(rootView.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    private long match(String voicePath, String songPath) {
        // Bytes of PCM per millisecond, at least 1 so a step is never empty; e.g. if
        // getByteSize(1000) returns 176400, each 10 ms step covers 1760 bytes.
        int bytesPerMs = Math.max(1, studio.mDescription.getByteSize(1000) / 1000);
        double[] voice = envelope(voicePath, bytesPerMs);
        double[] song = envelope(songPath, bytesPerMs);
        if (voice == null || song == null) {
            return 0;
        }
        int best = 0;
        double bestScore = Double.NEGATIVE_INFINITY;
        // For lag L, song step i is paired with voice step i+L, so a peak at L = 12 gives 120 ms.
        // Ties keep the most negative lag because only a strictly higher score replaces it.
        for (int lag = -MAX_LAG; lag <= MAX_LAG && running; lag++) {
            double score = 0;
            for (int i = 0; i < song.length; i++) {
                int j = i + lag;
                if (j >= 0 && j < voice.length) {
                    score += song[i] * voice[j];
                }
            }
            if (score > bestScore) {
                bestScore = score;
                best = lag;
            }
        }
        return (long) best * STEP_MS;
    }

    /**
     * Mean-removed loudness of each 10 ms step of 16-bit PCM, or null if the file can't be read.
     */
    private static double[] envelope(String path, int bytesPerMs) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            int stepBytes = bytesPerMs * STEP_MS;
            // Only whole steps are used, capped at 2000 (20000 ms / 10 ms).
            int steps = (int) Math.min(file.length() / stepBytes, SPAN_MS / STEP_MS);
            double[] env = new double[steps];
            byte[] buf = new byte[stepBytes];
            double mean = 0;
            for (int i = 0; i < steps; i++) {
                file.readFully(buf);
                double sum = 0;
                for (int k = 0; k + 1 < buf.length; k += 2) {
                    sum += Math.abs((short) ((buf[k] & 0xff) | (buf[k + 1] << 8)));
                }
                env[i] = sum;
                mean += sum / steps;
            }
            file.close();
            for (int i = 0; i < steps; i++) {
                // Removing the mean makes the score follow how loudness rises and falls together,
                // not how loud both files are overall.
                env[i] -= mean;
            }
            return steps > 0 ? env : null;
        } catch (IOException e) {
            return null;
        }
    }
}
