package com.melnodex.child.story.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnodex.child.story.GameRemote;
import com.melnodex.child.story.LocalServer;
import com.melnodex.child.story.R;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.config.bean.AdBannerBean;
import com.melnodex.child.story.config.bean.AdNativeBean;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.service.GameService;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.ad.BannerAdController;
import com.melnodex.child.story.ui.view.VideoSplashAdView;
import com.melnodex.child.story.ui.view.player.PlayerBaseView;
import com.melnodex.child.story.ui.view.player.PlayerController;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import lib.common.base.util.Prefs;
import server.ContentServer;

/** Ads of the play screen (banner, native, video splash) and of games (reward), through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private static ContentServer server;

    /** Ads on; a GDT banner and a Baidu native slot for the play screen, shown from the first play on. */
    private static final String PLAY_ADS_CONFIG = "{\"ad\": {\"enable\": 1,"
            + " \"banner\": {\"appid\": \"app\", \"srctype\": 3, \"posids\": [{\"posid\": \"gdt-banner\", \"type\": 1}],"
            + " \"showtype\": 1, \"skipad\": 0, \"timeskip\": 0},"
            + " \"native\": {\"enable\": 1, \"appid\": \"app\", \"srctype\": 2, \"posid\": \"bd-native\", \"showsrc\": 1,"
            + " \"showtype\": 1, \"skipad\": 0, \"timeskip\": 0}}}";

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void restore() throws Exception {
        AppConfig.AD_ENABLE = true;
        AppConfig.BANNER_AD_CONF = new AdBannerBean();
        AppConfig.NATIVE_AD_CONF = new AdNativeBean();
        Field instances = AdManager.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((HashMap<?, ?>) instances.get(null)).clear();
        Field game = GameAdManager.class.getDeclaredField("instance");
        game.setAccessible(true);
        game.set(null, null);
        MainActivity.Instance = null;
        Field inited = AdSwitch.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
    }

    /**
     * The play screen's ad bar, as the video page makes it and resumes it: the banner asks the GDT
     * stand-in in the left slot (the native slot's Baidu stand-in has no ad); the switch set off by
     * the config hides the bar and lets the banner go.
     */
    @Test
    public void playScreenBannerLoadsThroughTheStandInUntilTheSwitchTurnsAdsOff() {
        // Applied before the controller is built, so its first resume already sees ads on.
        applyConfig(PLAY_ADS_CONFIG);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        BannerAdController bar = new BannerAdController(activity, page);
        bar.onPageResume();
        idle();
        View adBar = page.findViewById(R.id.v_ad_container);
        ViewGroup left = page.findViewById(R.id.v_left);
        assertEquals(View.VISIBLE, adBar.getVisibility());
        assertEquals(1, left.getChildCount());
        assertTrue(left.getChildAt(0) instanceof UnifiedBannerView);

        // The off switch shows on the bar once setSource runs.
        applyConfig("{\"ad\": {\"enable\": 0}}");
        bar.setSource(VideoSource.Melnodex); // as the page does when the next video starts
        assertEquals(View.GONE, adBar.getVisibility());
        assertEquals(0, left.getChildCount());
    }

    /**
     * The video player's panel shows the video splash while a video prepares; the player's start
     * waits for its countdown and runs once it ends.
     */
    @Test
    public void videoSplashHoldsThePlayerStartUntilItsCountdownEnds() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Every PlayerController call returns false, 0 or null, so the panel runs without a
        // player. A method with another primitive return type, such as long, would throw on the
        // null.
        PlayerController controller = (PlayerController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerController.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
        PlayerBaseView panel = new PlayerBaseView(activity, controller);
        try {
            VideoSplashAdView splash = panel.getPlugin().findViewById(R.id.layout_loading);
            assertEquals(View.VISIBLE, splash.getVisibility());
            final int[] started = {0};
            // Counts each start and passes the data through unchanged.
            panel.setCallback((data, extra) -> {
                started[0]++;
                return data;
            });
            assertEquals(0, started[0]);
            // Three seconds of looper time takes the countdown to its end. A count of exactly 1
            // means the held start ran once, not once per tick.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            assertEquals(1, started[0]);
            assertFalse(splash.isCountingDown());
        } finally {
            // Called in finally, so the panel is torn down even when a check fails.
            panel.onDestroy();
        }
    }

    /**
     * A game asks the main process, through GameService, to show a reward ad: with ads on the ad is
     * asked of the (gms) stand-in, which has none, so none is shown and none is ready; with ads off
     * none is asked for.
     */
    @Test
    public void gameRewardAdIsAskedForThroughGameService() throws Exception {
        // restore() clears AdSwitch's init flag, so this init runs afresh in each test.
        AdSwitch.init();
        // Only constructed, with no lifecycle calls: the test needs an instance in
        // MainActivity.Instance.
        MainActivity.Instance = Robolectric.buildActivity(MainActivity.class).get();
        // The binder from onBind is used directly as a GameRemote, so the calls stay in this
        // process.
        GameRemote remote = (GameRemote) Robolectric.buildService(GameService.class).create().get().onBind(null);

        remote.showGameAd("reward-1", 5, 2);
        idle();
        // ShadowLog keeps the whole test's log. The first entry must be the failure, and the count
        // of 1 further down means the call with ads off wrote nothing new.
        assertTrue(ShadowLog.getLogsForTag("GameAdManager").get(0).msg.startsWith("reward ad failed"));
        assertFalse(remote.hasGRewardAd2());

        AppConfig.AD_ENABLE = false;
        remote.showGameAd("reward-1", 5, 2);
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("GameAdManager").size());
    }

    /** The app applies its stored config answer at once (the server's later answer leaves the ad parts). */
    private static void applyConfig(String json) {
        // The stored answer is read back by refresh, so the change applies at once with no server
        // request.
        Prefs.putString("DUO_CONFIG_JSON", json);
        AppConfig.refresh();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
