/*
 * KaraokeTest checks, under Robolectric, that the lyric position follows the playback time and
 * that the mic node detects a sung pitch. A local content server runs for the whole class. The mic
 * test feeds a synthetic 440 Hz tone through ShadowAudioRecord's source and polls the node until
 * it reports a pitch.
 */
package com.gallavia.ksing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import com.gallavia.ksing.lyric.Lyric;
import com.gallavia.ksing.lyric.LyricData;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.StreamDescription;
import com.melnodex.child.story.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import server.ContentServer;

/** Karaoke: the lyric follows the time, the mic gives the pitch sung. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server is shared by all tests in the class, and stopServer stops it again.
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clears the tone source set by micReportsThePitchSung so later test classes do not read
        // it.
        ShadowAudioRecord.clearSource();
    }

    /** Word-timed lines: at 1.6 s the second line is sung, its second word 20 % through. */
    @Test
    public void lyricFollowsTheTime() {
        // Going by the assertions, [start,duration] times each line and <offset,duration,…> times
        // each word within it. At 1600 ms the second line (1000–2000) is 600 ms in, giving
        // progress 0.6. Its second word starts at offset 500, so 100/500 gives a word progress of
        // 0.2.
        Lyric lyric = new Lyric("[0,1000]<0,500,0>一<500,500,0>闪\n[1000,1000]<0,500,0>亮<500,500,0>晶");
        LyricData at = new LyricData(lyric.getLines(), 1600);
        assertEquals(1, at.getCurrentIndex());
        assertEquals("亮晶", at.getCurrentLine().getText());
        assertEquals("晶", at.getCurrentWord().getText());
        assertEquals(0.2f, at.getWordProgress(), 0.001f);
        assertEquals(0.6f, at.getProgress(), 0.001f);
    }

    /** A song without lyric lines has no current line or word at any time. */
    @Test
    public void emptyLyricHasNoCurrentLine() {
        LyricData at = new LyricData(new Lyric("").getLines(), 5000);
        assertEquals(0, at.getLineCount());
        assertNull(at.getCurrentLine());
        assertNull(at.getCurrentWord());
    }

    /** The mic node, fed a 440 Hz tone, reports that pitch. */
    @Test
    public void micReportsThePitchSung() throws Exception {
        final int rate = 44100;
        // A one-element array lets the anonymous source advance the sample count across reads.
        final long[] sample = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // This writes 16-bit little-endian PCM, low byte first; the i + 1 bound skips a
                // trailing odd byte.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // The amplitude of 8000 is about a quarter of full 16-bit scale, loud enough
                    // for detection.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample[0]++ / rate));
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
        AudioNodeMic mic = new AudioNodeMic(64 * 1024);
        mic.setOutputStreamFormat(new StreamDescription(rate, 1, AudioFormat.ENCODING_PCM_16BIT));
        mic.startNode();
        // The loop polls for at most 200 × 5 ms, about one second, and stops early once a non-zero
        // pitch appears.
        for (int i = 0; i < 200 && mic.getCurrentPitch() == 0; i++) {
            Thread.sleep(5);
        }
        mic.stopNode();
        // A tolerance of ±5 Hz allows for the detector's estimation error.
        assertEquals(440, mic.getCurrentPitch(), 5);
        assertTrue(mic.getVice() > 0);
    }
}
