/*
 * Tests of the two sleep timer modes against a playing song. One counts minutes through
 * AudioSleepTimer, the other counts songs through SleepTimer. Each test binds the play service,
 * plays from a song list, waits until playing, and then runs the main looper's clock on. Playing
 * is stopped after each test.
 */
package com.melnodex.child.story.ui.controller;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.ui.controller.timer2.AudioSleepTimer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The sleep timer as the audio timer dialog sets it: by minutes, or by songs. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    @After
    public void stopPlay() {
        stopPlaying();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void fifteenMinutesPausePlay() throws Exception {
        MainPlayController bar = bindPlayService();
        // This is set to 1,800,000 ms, twice the 15-minute timer, before playing starts, so a stop
        // at 15 minutes can only come from the timer.
        songMs = 30 * 60 * 1000;
        PlayLauncher.getInstance().playFromList(songs(10001), album(1001), 0);
        waitFor("song plays", bar::isPlaying);

        AudioSleepTimer.getInstance().start(15);
        shadowOf(Looper.getMainLooper()).idleFor(14, TimeUnit.MINUTES);
        assertTrue(bar.isPlaying());
        assertEquals(15, AudioSleepTimer.getInstance().getRemainingMinutes());
        // One more minute reaches the 15-minute mark, so play pauses and the remaining-time text
        // is empty.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertFalse(bar.isPlaying());
        assertEquals("", AudioSleepTimer.getInstance().getRemainingTimeText());
    }

    @Test
    public void playingTheCurrentSongToItsEndStops() throws Exception {
        MainPlayController bar = bindPlayService();
        // A second song is listed, so a stop on 10001 shows that the timer kept play from moving
        // on to the next song.
        PlayLauncher.getInstance().playFromList(songs(10001, 10002), album(1001), 0);
        waitFor("song plays", bar::isPlaying);

        // false with a count of 1 stops after the current song.
        SleepTimer.getInstance().start(false, 1); // "播完当前"
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertFalse(bar.isPlaying());
        assertEquals(10001, PlayListManager.getPlayingId());
        // After the song-count stop, the remaining count reads -1.
        assertEquals(-1, SleepTimer.getInstance().getRemaining());
    }
}
