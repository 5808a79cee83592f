/*
 * Exercises three play controls against the test server from PlayTestEnv: the floating button on
 * the listen tab, the continue-play tip on that tab after a video was watched, and the playlist
 * dialog of the audio PlayActivity. Playback is started either through PlayLauncher or by tapping
 * an album row. State is read back from MainPlayController, PlayListManager and PlayerLocator.
 * stopPlaying is called after every test, and the server is stopped once after the class.
 */
package com.melnodex.child.story.ui.view;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static com.melnodex.child.story.ui.adapter.ListTapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.view.dialog.PlaylistDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The floating play button of the tab bar, the continue-play panel of a tab page, the audio player's playlist popup. */
@RunWith(RobolectricTestRunner.class)
public class PlayViewsTest {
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

    /**
     * Robolectric keeps started intents in a queue and each call removes one. That is why the
     * continue-panel test reads it once per launch.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the tab bar's entry at the given place (2 is 宝宝听, where the floating button sits). */
    private static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(index).performClick();
        run(500);
    }

    /**
     * Depth-first search that returns the first visible view of the given type, checking a view
     * before its children and the children in order. An invisible match is skipped but its subtree
     * is still searched, and null comes back when nothing matches.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theFloatingButtonResumesAPausedSongAndOpensThePlayer() throws Exception {
        MainActivity main = startMain();
        MainPlayController bar = MainPlayController.getInstance();
        // Starts song 10001, index 0 of a two-song list, as part of album 1001.
        PlayLauncher.getInstance().playFromList(songs(10001, 10002), album(1001), 0);
        await("the song plays", bar::isPlaying);
        bar.pauseIfPlaying(); // as a video starting pauses it (the pause button would hold back the next tap for 500 ms)
        await("the song pauses", () -> !bar.isPlaying());
        tab(main, 2);
        // Only the tab panel is searched. If the floating button is not there, find gives null and
        // the next line throws.
        View floating = find(main.findViewById(R.id.main_tab_panel), FloatingAudioOuterView.class);
        assertEquals(View.VISIBLE, floating.findViewById(R.id.iv_play).getVisibility()); // paused: it offers play

        // The single tap both resumes playback and starts PlayActivity, so both effects are
        // checked below.
        floating.performClick();
        await("the song plays again", bar::isPlaying);
        assertEquals(View.INVISIBLE, floating.findViewById(R.id.iv_play).getVisibility()); // the cover spins instead
        Intent opened = nextStarted();
        assertEquals(PlayActivity.class.getName(), opened.getComponent().getClassName());
        // The extra marks the player as opened for audio; it defaults to false when absent, so the
        // check fails if it is missing.
        assertTrue(opened.getBooleanExtra("PARAM_IS_AUDIO", false));
    }

    @Test
    public void theContinuePanelReopensTheVideoLastWatched() throws Exception {
        MainActivity main = startMain();
        CommonBean album = album(2001);
        album.method = 15;
        FeedItemActions.openItem(main, album, "test", 0);
        // A one-element array lets the polling lambda keep the list it found, since a lambda can
        // only capture effectively final locals.
        RecyclerView[] videos = new RecyclerView[1];
        await("the album lists its videos", () -> (videos[0] = main.findViewById(R.id.app_child_layout).findViewById(R.id.content_rv)) != null
                && videos[0].getAdapter() != null && videos[0].getAdapter().getItemCount() == 3);
        row(videos[0], 2).findViewById(R.id.v_container).performClick(); // 两只老虎动画
        run(500);
        // Reading this intent also takes it off the queue, so the check after the tip tap sees
        // only the launch made by the panel.
        assertEquals(PlayActivity.class.getName(), nextStarted().getComponent().getClassName());

        tab(main, 2);
        TextView[] tip = new TextView[1];
        // The tip is searched for inside realtabcontent on each poll, until the listen tab has
        // built it.
        await("the listen tab offers to go on", () -> (tip[0] = main.findViewById(R.id.realtabcontent).findViewById(R.id.tips_continue_play)) != null);
        // Two spaces separate the 继续观看 prefix from the title of the video last opened.
        assertEquals("继续观看  两只老虎动画", tip[0].getText().toString());
        ((View) tip[0].getParent()).performClick();
        run(500);

        assertEquals(PlayActivity.class.getName(), nextStarted().getComponent().getClassName());
        // 12002 is the resource of 两只老虎动画, the third row tapped earlier, so the player reopened
        // the video last watched.
        assertEquals(12002, PlayerLocator.getPlayer().getCurrent().resourceId);
    }

    @Test
    public void thePlayersListPopupPlaysTheTappedSongAndSwitchesThePlayMode() throws Exception {
        MainActivity main = startMain();
        MainPlayController bar = MainPlayController.getInstance();
        PlayLauncher.getInstance().playFromList(songs(10001, 10002), album(1001), 0);
        await("the song plays", bar::isPlaying);
        // Under Robolectric, startActivity only records the intent. buildActivity with that intent
        // and setup() then creates, starts and resumes the player, so it sees the extras the app
        // sent.
        PlayActivity.startActivity(main, true, "test");
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, nextStarted()).setup().get();
        run(500);

        player.findViewById(R.id.iv_list).performClick();
        run(100);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PlaylistDialog && popup.isShowing());
        TextView mode = popup.findViewById(R.id.play_mode_name);
        assertEquals("循环播放", mode.getText().toString());
        // One tap on the mode row moves from 循环播放 to 单曲循环, which PlayListManager keeps as mode 1.
        popup.findViewById(R.id.play_mode_layout).performClick();
        assertEquals("单曲循环", mode.getText().toString());
        assertEquals(1, PlayListManager.mPlayMode);

        RecyclerView songs = popup.findViewById(R.id.data_view);
        // Row 1 of the playlist is song 10002, the second one passed to playFromList.
        row(songs, 1).findViewById(R.id.v_container).performClick();
        // Both conditions are awaited together, so a switch of id without playback still times
        // out.
        await("the tapped song plays", () -> PlayListManager.getPlayingId() == 10002 && bar.isPlaying());
    }
}
