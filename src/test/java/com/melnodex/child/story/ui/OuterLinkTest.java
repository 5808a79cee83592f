package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventType;
import com.melnodex.child.story.listener.StoryLoadListener;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.OuterStartActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Links opened from outside, and a clicked push that carries one. */
@RunWith(RobolectricTestRunner.class)
public class OuterLinkTest {
    /**
     * The frm, frmrid and frmrootid values come back through the pay observer as web, 12 and 3.
     */
    private static final Uri BUY_VIP = Uri.parse("story://open?act=buyvip&frm=web&frmrid=12&frmrootid=3");

    /** What the pay observers are told. */
    private final List<String> told = new ArrayList<>();
    /**
     * Registered before each test and unregistered after it, so the shared EventCenter holds it
     * only while its test runs.
     */
    private final StoryLoadListener payObserver = new StoryLoadListener() {
        @Override
        public void onStoryChanged(PayChannel pay, boolean payed) {
            told.add(pay + " payed=" + payed);
        }

        @Override
        public void onStoryDataLoaded(String frm, int rid, int succCount, int rootId) {
            told.add("buy vip from " + frm + " " + rid + " " + rootId);
        }
    };

    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @Before
    public void observePay() {
        EventCenter.getInstance().register(EventType.OBSERVER_PAY, payObserver);
    }

    @After
    public void stopObserving() {
        EventCenter.getInstance().unregister(EventType.OBSERVER_PAY, payObserver);
    }

    @Test
    public void buyVipLinkReportsWhereItCameFromAndOpensTheMainScreen() {
        Activity outer = open(BUY_VIP);
        // Exactly one notification is allowed, the data-loaded one; any pay-change callback would
        // add a second entry and fail the check.
        assertEquals(Collections.singletonList("buy vip from web 12 3"), told);
        assertEquals(MainActivity.class.getName(), shadowOf(outer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(outer.isFinishing());
    }

    @Test
    public void pushClickOpensTheAppAtItsLink() {
        App.getInstance().handlePushContent(BUY_VIP.toString());
        Intent launch = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(SplashWithAdActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(BUY_VIP, launch.getData());
        // Android requires NEW_TASK when an activity is started from the application context
        // rather than from an activity.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Screens.startMain(launch);
        assertEquals(BUY_VIP, Screens.nextStarted(OuterStartActivity.class).getData());
    }

    @Test
    public void aPayReturnLinkWithoutItsTradeNumberGrantsNoVip() {
        Activity outer = open(Uri.parse("story://open?act=alisign&ret=1&trade_status=TRADE_SUCCESS"));
        // Waits 500 ms so the toast the link causes is shown before it is read.
        Screens.idle(500);
        assertEquals("数据同步异常，请稍后重新登录以同步VIP信息", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().canUseVip());
        assertTrue(outer.isFinishing());
    }

    private static Activity open(Uri link) {
        // Each link arrives as an ACTION_VIEW intent, and the activity is taken through its
        // start-up before it is returned.
        return Robolectric.buildActivity(OuterStartActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
    }
}
