/*
 * Checks lyrics in two ways: the playing song's lyric fetched from the shared test server, and
 * LrcParser run on a literal string. The first test binds the play service, plays the song, and
 * waits until LyricsManagerImpl reports SUCCESS and the bar is playing. It then lays out and draws
 * a DrawLyricView twice, advancing the main looper's clock by 1.2 seconds in between, and expects
 * the lit line to move from 0 to 1.
 */
package com.melnodex.child.story.lyric;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.ui.controller.MainPlayController;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Lyrics fetched from the server for the playing song, and the line the lyric view lights up. */
@RunWith(RobolectricTestRunner.class)
public class LyricTest {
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
    public void theLitLineFollowsThePlayingTime() throws Exception {
        MainPlayController bar = bindPlayService();
        FilterableList<CommonBean> list = songs(10001);
        // base comes from PlayTestEnv and points at the started server.
        list.get(0).cdnLyricUrl = base + "/res/lrc/10001.lrc";
        PlayLauncher.getInstance().playFromList(list, album(1001), 0);
        waitFor("song and lyric", () -> bar.isPlaying()
                && LyricsManagerImpl.getInstance().getState() == LyricTypes.LyricState.SUCCESS);
        assertEquals(Arrays.asList("一闪一闪亮晶晶", "满天都是小星星"), LyricsManagerImpl.getInstance().getLyric().getLines());

        Context app = RuntimeEnvironment.getApplication();
        FrameLayout panel = new FrameLayout(app);
        DrawLyricView view = new DrawLyricView(app);
        panel.addView(view);
        // The view needs a size and a bitmap-backed canvas before draw can compute its progress
        // line.
        view.layout(0, 0, 480, 300);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals(0, view.progress.line);
        // Moves the main looper's clock forward by 1200 ms, so the second draw sees a later
        // playing time.
        shadowOf(Looper.getMainLooper()).idleFor(1200, TimeUnit.MILLISECONDS);
        view.draw(canvas);
        assertEquals(1, view.progress.line);
    }

    @Test
    public void timeTagsAreReadAndOtherLinesSkipped() {
        // [ti:] sets the title. [00:01.500] becomes 1500 ms, and [00:02.25] is read as 2.25 s,
        // which is 2250 ms. The line with no tag and the line with the tag [0x:1] are left out of
        // both lists.
        Lyric lyric = new LrcParser().findLyric("[ti:星星]\n[00:01.500]一闪\nno time here\n[00:02.25]亮晶晶\n[0x:1]bad");
        assertEquals("星星", lyric.getTitle());
        assertEquals(Arrays.asList(1500, 2250), lyric.getTimes());
        assertEquals(Arrays.asList("一闪", "亮晶晶"), lyric.getLines());
    }
}
