package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.ad.AdSwitch;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ad.item.AdData;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.config.bean.PosIdBean;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.gson.AdBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.PluginBean;
import com.melnodex.child.story.splash.SplashAdLoader;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.view.HeaderAdView;
import com.melnodex.child.story.util.SplashAdManager;
import com.melnodex.child.story.util.StartAdConfig;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lib.base.common.time.DateTime;
import lib.common.base.util.Prefs;
import server.ContentServer;

/** Ads: the splash without an ad, the header ad of list pages, the splash ad sources answering "no ad", the ad switch, ad expiry. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private static ContentServer server;

    /** A config answer with the ad switch off. */
    private static final String AD_OFF_CONFIG = "{\"ad\": {\"enable\": 0}}";

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    @After
    public void restore() throws Exception {
        AdSwitch.IS_OPEN_GDPR = true;
        AppConfig.AD_ENABLE = true;
        // Static for the process, as on a device: a start in another test of this JVM sets it.
        Field launched = SplashWithAdActivity.class.getDeclaredField("mainLaunched");
        launched.setAccessible(true);
        launched.setBoolean(null, false);
    }

    /** Without the consent step the splash starts the ad SDKs itself and opens the main screen after its 1.5 s wait. */
    @Test
    public void splashWithoutConsentStepOpensMainAfterItsWait() throws Exception {
        AdSwitch.IS_OPEN_GDPR = false;

        SplashWithAdActivity splash = Robolectric.buildActivity(SplashWithAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Every splash ad source (GDT, Toutiao) answering "no ad" tells the splash once that all failed. */
    @Test
    public void splashAdSourcesWithoutAdReportAllFailed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PosIdBean gdt = new PosIdBean("", "gdt-splash", AdSrcType.GDT.getValue());
        gdt.setPriority(2);
        PosIdBean tt = new PosIdBean("", "tt-splash", AdSrcType.TOUTIAO.getValue());
        tt.setPriority(1);
        final int[] failed = {0};
        int started = new SplashAdLoader().loadAds(new RelativeLayout(activity), new RelativeLayout(activity),
                new TextView(activity), Arrays.asList(gdt, tt), new SplashAdLoader.SplashAdCallback() {
                    public void onAdFinish() {
                    }

                    public void onAdClick() {
                    }

                    public void onCustomAdClick(StartAdConfig config) {
                    }

                    public void startCountdown(int time) {
                    }

                    public void onAllAdsFailed() {
                        failed[0]++;
                    }
                }, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, started);
        assertEquals(1, failed[0]);
    }

    /** A custom splash ad set for version codes from 99 on, with no upper bound, is loaded by a build of version code 100. */
    @Test
    public void customSplashAdForVersionsFrom99IsLoadedByVersion100() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PosIdBean custom = new PosIdBean("", "custom-splash", AdSrcType.MELNODEX.getValue());
        custom.setPriority(1);
        custom.setCustomad("{\"start_ver\": \"99\", \"start_time\": \"2000-01-01\", \"end_time\": \"2099-12-31\"}");
        String version = AppConfig.VERSION_CODE;
        AppConfig.VERSION_CODE = "100";
        try {
            int started = new SplashAdLoader().loadAds(new RelativeLayout(activity), new RelativeLayout(activity),
                    new TextView(activity), Arrays.asList(custom), null, activity);
            assertEquals(1, started);
        } finally {
            AppConfig.VERSION_CODE = version;
        }
    }

    /** The config answer turns ads off: the switch is off and no native, quit or splash ad is asked for. */
    @Test
    public void configWithAdsOffTurnsTheSwitchOff() {
        // On refresh the app applies its stored config answer at once; the server's answer comes
        // later through the main looper, which this test does not run.
        Prefs.putString("DUO_CONFIG_JSON", AD_OFF_CONFIG);
        AppConfig.refresh();
        AdSwitch.init();

        assertFalse(AppConfig.AD_ENABLE);
        assertFalse(AdSwitch.isEnabled());
        AdBean adBean = new AdBean();
        assertFalse(adBean.canShowNativeAd());
        // Turned down before the default native slot is filled in: nothing to load.
        assertTrue(adBean.getBanner().getList() == null || adBean.getBanner().getList().isEmpty());
        assertFalse(SplashAdManager.shouldShowSplash());
    }

    /** A plugin config's node for one timing that gives only its day limit keeps the default interval and duration. */
    @Test
    public void pluginNodeWithoutIntervalOrDurationKeepsTheirDefaults() {
        PluginBean plugin = GsonHelper.getGson().fromJson(
                "{\"list\": [{\"timing\": \"2\", \"daylimit\": 5}]}", PluginBean.class);

        assertEquals(5, plugin.getDayLimit(2));
        assertEquals(600, plugin.getInterval(2));
        assertEquals(5000, plugin.getDur(2));
    }

    /**
     * A list page's header ad shown again (as on each refresh) moves on to the next ad, and shows
     * the title and the avatar that an earlier ad without them had hidden.
     */
    @Test
    public void headerAdShownAgainMovesOnAndShowsWhatTheEarlierAdHid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderAdView header = new HeaderAdView(activity);
        View view = header.createView();
        List<CommonBean> picked = new ArrayList<>();
        header.setListener(new HeaderAdView.HeaderAdListener() {
            public void onAdSelected(CommonBean ad) {
                picked.add(ad);
            }

            public void onClick(View v) {
            }

            public void onAdClosed() {
            }
        });
        CommonBean plain = new CommonBean.Builder().setResourceId(901).build();
        plain.viewStyle = 2;
        CommonBean full = new CommonBean.Builder().setResourceId(902).setTitle("绘本新书").build();
        full.viewStyle = 2;
        full.image = "http://127.0.0.1:" + server.port() + "/ad.png";
        FilterableList<CommonBean> one = new FilterableList<>();
        one.add(plain);
        FilterableList<CommonBean> both = new FilterableList<>();
        both.addAll(Arrays.asList(plain, full));

        assertTrue(header.showAd(null, one));
        assertTrue(header.showAd(null, both));
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_title_2).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_avater).getVisibility());
        assertTrue(header.showAd(null, both));
        assertEquals(Arrays.asList(plain, full, plain), picked);
    }

    /** An ad with a valid time is expired (isAvailable() true) only after that time; one without never. */
    @Test
    public void adExpiresAfterItsValidMinutes() throws Exception {
        AdData fresh = new TestAd(30);
        assertFalse(fresh.isAvailable());
        Field loadTime = AdData.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        loadTime.set(fresh, new DateTime().plus(60, -31));
        assertTrue(fresh.isAvailable());
        AdData forever = new TestAd(0);
        loadTime.set(forever, new DateTime().plus(60, -31));
        assertFalse(forever.isAvailable());
    }

    /** A native ad of the given valid time. */
    private static class TestAd extends AdData {
        private final int minutes;

        TestAd(int minutes) {
            this.minutes = minutes;
        }

        @Override
        protected int getValidMinutes() {
            return minutes;
        }

        public String getTitle2() {
            return "";
        }

        public String getImageUrl2() {
            return "";
        }

        public String getIconUrl2() {
            return "";
        }

        public String getLogoUrl() {
            return "";
        }

        protected void registerView(android.view.View view) {
        }

        protected void handleClick2(android.view.View v) {
        }

        public boolean isAppAd() {
            return false;
        }

        public String getSource() {
            return "test";
        }
    }

    /** Launched again after the main screen it opened was closed (the process lives on), the splash opens the main screen again. */
    @Test
    public void splashAgainAfterTheMainScreenClosedOpensIt() {
        AdSwitch.IS_OPEN_GDPR = false;
        MainActivity.Instance = null; // the main screen the first start opened is closed
        SplashWithAdActivity first = Robolectric.buildActivity(SplashWithAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SplashWithAdActivity again = Robolectric.buildActivity(SplashWithAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
