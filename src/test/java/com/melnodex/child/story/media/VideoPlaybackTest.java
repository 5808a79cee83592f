package com.melnodex.child.story.media;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.play.PlayLauncher;
import com.melnodex.child.story.ui.activity.play.PlayStarActivity;
import com.melnodex.child.story.ui.frg.CartoonStarFrg;
import com.melnodex.child.story.ui.frg.CartoonlistFrg;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.VideoPlayFrg;
import com.melnodex.child.story.ui.frg.rv.CartoonHomeFrgN;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lib.common.base.util.Prefs;

/**
 * An episode tapped on an album page of the video tab, a row of the first tab, or a video opened as a link (PlayLauncher.start:
 * album and item ids), played full screen by the player the source names (the ali player by default),
 * with its quality switch and the next episode; a tapped cartoon star's video, on the portrait player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void restore() throws Exception {
        AppConfig.AD_ENABLE = true;
        AppConfig.SHOW_STAR_P = false;
        ShortcutInitializer.setPlayQuality(1);
        forgetPlaylists();   // the albums played here are new to the next tests' users
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void aTappedEpisodePlaysSwitchesQualityAndGoesOnToTheNext() throws Exception {
        MainActivity main = startMainWithoutAds();

        // the video tab, its 动画片 tab, the album 小熊动画, its first episode 小熊过河
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(1).performClick();
        FrgPages.tap(main, "动画片");
        CartoonHomeFrgN home = FrgPages.waitFor(() -> FrgPages.page(main, CartoonHomeFrgN.class));
        FrgPages.waitFor(() -> row(home.getView(), "小熊动画")).findViewById(R.id.v_video_container).performClick();
        CartoonlistFrg album = FrgPages.waitFor(() -> FrgPages.page(main, CartoonlistFrg.class));
        FrgPages.waitFor(() -> row(album.getView(), "小熊过河")).performClick();
        PlayActivity screen = FrgPages.open(PlayActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation()); // full screen

        // the video is shown; the loading screen gives way after 2 s
        View decor = screen.getWindow().getDecorView();
        showVideo(screen);
        playFor(2500);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(12003, PlayerLocator.getPlayer().getPlayingBean().resourceId);
        int at = player.getCurrentPosition();
        playFor(1000);
        assertTrue(player.getCurrentPosition() > at);

        // quality: 高清 from the list the resolution button opens; the video goes on where it was
        TextView resolution = decor.findViewById(R.id.v_resolution);
        assertEquals("标清", resolution.getText().toString());
        resolution.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.rv);
        FrgPages.layout(rows);
        at = player.getCurrentPosition();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_container).performClick();
        assertEquals(2, ShortcutInitializer.getPlayQuality());
        playFor(2500);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
        assertTrue(players.get(players.size() - 1).getCurrentPosition() > at + 1000);
        assertEquals("高清", resolution.getText().toString());

        // next: the album's second episode plays. The 2.5 s played pass on Robolectric's clock, not
        // on the real one that VideoPlayFrg's 200 ms start guard (ClickDebouncer) reads: forget its
        // last start, as those seconds would.
        setStatic(ClickDebouncer.class, "lastClickTimes", new Hashtable<Integer, Long>());
        decor.findViewById(R.id.mv_btnnext).performClick();
        playFor(2500);
        assertEquals(12004, PlayerLocator.getPlayer().getPlayingBean().resourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void aRowOfTheFirstTabPlaysItsVideo() throws Exception {
        MainActivity main = startMainWithoutAds();

        // 儿歌视频 lists the videos of its albums: 小星星动画 is the first of 儿歌动画
        FrgPages.waitFor(() -> row(main.findViewById(R.id.content_rv), "小星星动画")).findViewById(R.id.v_container).performClick();
        PlayActivity screen = FrgPages.open(PlayActivity.class);
        showVideo(screen);
        playFor(2500);
        assertEquals(12001, PlayerLocator.getPlayer().getPlayingBean().resourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
    }

    /** An episode of the playlist tapped twice in quick succession plays (the second tap stops the first's start). */
    @Test
    public void anEpisodeTappedTwiceInThePlaylistPlays() throws Exception {
        MainActivity main = startMainWithoutAds();
        FrgPages.waitFor(() -> row(main.findViewById(R.id.content_rv), "小星星动画")).findViewById(R.id.v_container).performClick();
        PlayActivity screen = FrgPages.open(PlayActivity.class);
        showVideo(screen);
        playFor(2500);
        // the 2.5 s pass on Robolectric's clock, not on the real one the start guard reads
        setStatic(ClickDebouncer.class, "lastClickTimes", new Hashtable<Integer, Long>());

        AdapterView<?> playlist = screen.getWindow().getDecorView().findViewById(R.id.mv_playlist);
        playlist.performItemClick(null, 1, 1);
        playFor(500);   // the first tap's start is under way: far less than 200 ms of the real clock
        playlist.performItemClick(null, 1, 1);
        playFor(2500);
        assertEquals(12002, PlayerLocator.getPlayer().getPlayingBean().resourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void aTappedCartoonStarPlaysOnThePortraitPlayer() throws Exception {
        MainActivity main = startMainWithoutAds();
        AppConfig.SHOW_STAR_P = true;   // as the config's showstarp 1 sets it

        // 动画明星, its star 跳跳兔: the portrait player plays the first video of the star's album
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(4).performClick();
        CartoonStarFrg stars = FrgPages.waitFor(() -> FrgPages.page(main, CartoonStarFrg.class));
        FrgPages.waitFor(() -> row(stars.getView(), "跳跳兔")).performClick();
        PlayStarActivity screen = FrgPages.open(PlayStarActivity.class);
        showVideo(screen);
        playFor(2500);
        assertEquals(12008, PlayerLocator.getPlayer().getPlayingBean().resourceId);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());

        // the page's heart adds the video to the favourites, and its icon shows it
        ImageView heart = screen.findViewById(R.id.fav_btn);
        heart.performClick();
        assertTrue(CacheKeyHelper.getInstance().isCollected(PlayerLocator.getPlayer().getPlayingBean()));
        assertEquals(R.drawable.ic_pplay_fav_checked, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();   // and takes it out again
        assertFalse(CacheKeyHelper.getInstance().isCollected(PlayerLocator.getPlayer().getPlayingBean()));
    }

    @Test
    public void afterAVolumeSlideTheProgressBarGoesOn() throws Exception {
        MainActivity main = startMainWithoutAds();
        FrgPages.waitFor(() -> row(main.findViewById(R.id.content_rv), "小星星动画")).findViewById(R.id.v_container).performClick();
        PlayActivity screen = FrgPages.open(PlayActivity.class);
        showVideo(screen);
        playFor(2500);

        View decor = screen.getWindow().getDecorView();
        View volume = decor.findViewById(R.id.mv_volumnslide);
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        SeekBar progress = decor.findViewById(R.id.mv_progress);
        int at = progress.getProgress();
        playFor(3000);
        assertTrue(progress.getProgress() > at);
    }

    /** The long-press button opens the audio panel only on a press held to its end, not on one the system cancels. */
    @Test
    public void theLongPressButtonIgnoresACancelledPress() throws Exception {
        MainActivity main = startMainWithoutAds();
        FrgPages.waitFor(() -> row(main.findViewById(R.id.content_rv), "小星星动画")).findViewById(R.id.v_container).performClick();
        PlayActivity screen = FrgPages.open(PlayActivity.class);
        showVideo(screen);
        playFor(2500);

        View decor = screen.getWindow().getDecorView();
        View button = decor.findViewById(R.id.v_cus_to_video);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        playFor(2500);
        assertFalse(decor.findViewById(R.id.v_container_to_audio).isShown());

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        playFor(2500);
        assertTrue(decor.findViewById(R.id.v_container_to_audio).isShown());
    }

    @Test
    public void withAdsOnTheVideoLoadsUnderTheAdCountdownAndStartsAfterIt() throws Exception {
        NetworkStateUtil.register();
        waitFor("the start's config answer", () -> !Prefs.getString("DUO_CONFIG_JSON").isEmpty());
        assertTrue(AppConfig.AD_ENABLE); // as the content server's config answers

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayLauncher.start(host, 2001, 12002, "link", 29);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayActivity screen = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
        waitFor("the album's list is in", () -> PlayerLocator.getPlayer().getPlayingBean() != null);
        showVideo(screen);
        playFor(500);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState()); // the countdown runs
        playFor(2000);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    /**
     * The main screen with ads off, as a config answer can set them (another test plays with them
     * on): the start's own config answer is in first, so it cannot turn them on again.
     */
    private static MainActivity startMainWithoutAds() throws InterruptedException {
        MainActivity main = FrgPages.startMain();
        waitFor("the start's config answer", () -> !Prefs.getString("DUO_CONFIG_JSON").isEmpty());
        AppConfig.AD_ENABLE = false;
        return main;
    }

    /** The display hands the play screen's video view its surface. */
    private static void showVideo(Activity screen) {
        find(screen.getWindow().getDecorView(), TextureView.class).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
    }

    /** The row of the page's list (its first RecyclerView) that shows the title, laid out as on a screen, or null. */
    private static View row(View page, String title) {
        RecyclerView list = page == null ? null : find(page, RecyclerView.class);
        if (list == null) {
            return null;
        }
        FrgPages.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (FrgPages.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper for that long, as the clock goes. */
    private static void playFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The first view of the class under root, depth first. */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opened again for audio while it shows a video, then switched back to video (the audio page's video button), the play screen shows a video page. */
    @Test
    public void switchedBackToVideoAfterAnAudioStartTheVideoPageShows() throws Exception {
        AppConfig.AD_ENABLE = false;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayLauncher.start(host, 2001, 12002, "link", 29);
        ActivityController<PlayActivity> opened = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitFor("the album's list is in", () -> PlayerLocator.getPlayer().getPlayingBean() != null);
        com.melnodex.child.story.media.PlayLauncher.getInstance().playFromList(songs(10001), album(1001), 0);
        opened.newIntent(new Intent(host, PlayActivity.class).putExtra(PlayActivity.PARAM_IS_AUDIO, true));
        playFor(500);

        opened.get().switchAudioVideo(false, 0, 0);
        playFor(500);
        boolean shown = false;
        for (Fragment page : opened.get().getSupportFragmentManager().getFragments()) {
            shown |= page instanceof VideoPlayFrg && page.isAdded() && !page.isHidden();
        }
        assertTrue(shown);
    }
}
