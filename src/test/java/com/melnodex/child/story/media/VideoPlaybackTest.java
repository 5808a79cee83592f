package com.melnodex.child.story.media;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.play.PlayLauncher;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lib.common.base.util.Prefs;

/**
 * A video opened as a link or a bought item opens it (PlayLauncher.start: album and item ids), played
 * full screen by the player the source names (the ali player by default), with its quality switch.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    @After
    public void restore() {
        AppConfig.AD_ENABLE = true;
        ShortcutInitializer.setPlayQuality(1);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void playsTheChosenVideoAndSwitchesItsQuality() throws Exception {
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        NetworkStateUtil.register(); // as the splash does at start
        // Ads off, as a config answer can set them (the next test plays with them on): the start's
        // own config answer is in first, so it cannot turn them on again.
        waitFor("the start's config answer", () -> !Prefs.getString("DUO_CONFIG_JSON").isEmpty());
        AppConfig.AD_ENABLE = false;

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayLauncher.start(host, 2001, 12002, "link", 29);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayActivity screen = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
        waitFor("the album's list is in", () -> PlayerLocator.getPlayer().getPlayingBean() != null);
        assertEquals(12002, PlayerLocator.getPlayer().getPlayingBean().resourceId);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation()); // full screen

        // the display hands the video view its surface; the loading screen gives way after 2 s
        View decor = screen.getWindow().getDecorView();
        TextureView surface = find(decor, TextureView.class);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        playFor(2500);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // quality: 高清 from the list the resolution button opens; the video goes on where it was
        TextView resolution = decor.findViewById(R.id.v_resolution);
        assertEquals("标清", resolution.getText().toString());
        resolution.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = popup.getContentView().findViewById(R.id.rv);
        rows.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 400, 400);
        RecyclerView.ViewHolder high = rows.findViewHolderForAdapterPosition(0);
        int at = player.getCurrentPosition();
        high.itemView.findViewById(R.id.v_container).performClick();
        assertEquals(2, ShortcutInitializer.getPlayQuality());
        playFor(2500);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
        assertTrue(players.get(players.size() - 1).getCurrentPosition() >= at);
        assertEquals("高清", resolution.getText().toString());
    }

    @Test
    public void withAdsOnTheVideoLoadsUnderTheAdCountdownAndStartsAfterIt() throws Exception {
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        NetworkStateUtil.register();
        waitFor("the start's config answer", () -> !Prefs.getString("DUO_CONFIG_JSON").isEmpty());
        assertTrue(AppConfig.AD_ENABLE); // as the content server's config answers

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayLauncher.start(host, 2001, 12002, "link", 29);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayActivity screen = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
        waitFor("the album's list is in", () -> PlayerLocator.getPlayer().getPlayingBean() != null);
        find(screen.getWindow().getDecorView(), TextureView.class).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        playFor(500);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState()); // the countdown runs
        playFor(2000);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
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
}
