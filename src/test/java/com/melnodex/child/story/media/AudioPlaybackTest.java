/*
 * Robolectric tests of list playback through PlayLauncher and the play bar. One content server
 * from PlayTestEnv runs for the whole class, and each test binds the play service, starts a list,
 * then polls with waitFor until the bar or PlayListManager reaches the expected song. Playback is
 * stopped after every test, so each one starts with no song playing. Song ids such as 10001 and
 * album 1001 come from PlayTestEnv's songs and album builders.
 */
package com.melnodex.child.story.media;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.core.log.LogUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/** A list played as a screen starts it (PlayLauncher), driven by the play bar's buttons (MainPlayController). */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    /**
     * Started once for all the tests and stopped in stop(), since the songs' urls point at this
     * server.
     */
    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    /**
     * Runs after each test so that no song is still playing when the next one starts.
     */
    @After
    public void stopPlay() {
        stopPlaying();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void playsFromTheServerAndFollowsTheButtons() throws Exception {
        MainPlayController bar = bindPlayService();
        // The last argument is the index to start at: 0 starts with 10001.
        PlayLauncher.getInstance().playFromList(songs(10001, 10002, 10003), album(1001), 0);
        waitFor("first song plays", bar::isPlaying);
        assertEquals(10001, PlayListManager.getPlayingId());

        bar.playOrPause();
        idle();
        assertFalse(bar.isPlaying());
        // the notification's button now offers play
        View note = LogUtil.noti.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        ImageView button = note.findViewById(R.id.paly_pause_music);
        assertEquals(R.drawable.player_start_selector, shadowOf(button.getDrawable()).getCreatedFromResId());

        Thread.sleep(510); // ClickDebouncer lets a second tap through after 500 ms of the real clock
        bar.playOrPause();
        idle();
        assertTrue(bar.isPlaying());

        // Each step waits for the id and the playing state together, not just for the id to
        // change.
        bar.playNext();
        waitFor("next song plays", () -> PlayListManager.getPlayingId() == 10002 && bar.isPlaying());
        bar.playPrev();
        waitFor("previous song plays", () -> PlayListManager.getPlayingId() == 10001 && bar.isPlaying());
    }

    @Test
    public void theEndOfASongPlaysWhatThePlayModeChooses() throws Exception {
        MainPlayController bar = bindPlayService();
        // Start index 1 is the second and last song, so its end tests the wrap back to the first.
        PlayLauncher.getInstance().playFromList(songs(10001, 10002), album(1001), 1);
        waitFor("second song plays", bar::isPlaying);

        // in order: the end of the list goes round to the first song
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        waitFor("first song follows", () -> PlayListManager.getPlayingId() == 10001 && bar.isPlaying());

        // single: the same song again
        bar.setPlayMode(1);
        // Advances the looper's clock another 2 s so the replayed song can end again under the
        // single mode.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Index 0 with a position under 2000 ms shows the song started over, rather than the list
        // moving on or the song running past its end.
        waitFor("same song again", () -> PlayListManager.getPlayIndex() == 0 && bar.isPlaying() && bar.getPosition() < 2000);
        assertEquals(10001, PlayListManager.getPlayingId());
    }

    @Test
    public void playOnAControllerNotYetBoundPlaysTheListOnceTheServiceConnects() throws Exception {
        bindPlayService();
        // The list and album are set directly, without PlayLauncher, so only the play() below can
        // start them.
        PlayListManager.setPlayList(songs(10001), 0);
        PlayListManager.setCurBean(album(1001));
        setStatic(MainPlayController.class, "inst", null); // a new controller, not yet bound
        // The controller built here is a fresh one, because the static field was cleared just
        // above.
        MainPlayController bar = MainPlayController.getInstance();
        bar.play();
        waitFor("the list plays", bar::isPlaying);
        assertEquals(10001, PlayListManager.getPlayingId());
    }

    @Test
    public void aSongThatCannotBeFetchedIsSkipped() throws Exception {
        MainPlayController bar = bindPlayService();
        FilterableList<CommonBean> list = songs(10001, 10002);
        // Binding to port 0 and then closing gives a loopback port with no listener, so the
        // connection to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        list.get(0).url = "http://127.0.0.1:" + closed.getLocalPort() + "/res/audio/10001.wav"; // nobody answers
        PlayLauncher.getInstance().playFromList(list, album(1001), 0);
        // The failed first song gives way to 10002 with no tap from the test.
        waitFor("the next song plays", () -> PlayListManager.getPlayingId() == 10002 && bar.isPlaying());
    }

    @Test
    public void playsWithoutExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN); // no download folder (StoragePaths.getDir(3) is null)
        MainPlayController bar = bindPlayService();
        PlayLauncher.getInstance().playFromList(songs(10001), album(1001), 0);
        waitFor("the song plays", bar::isPlaying);
        assertEquals(10001, PlayListManager.getPlayingId());
    }
}
