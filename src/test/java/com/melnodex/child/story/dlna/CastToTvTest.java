/*
 * Drives one cast from start to finish through the app's screens, using the server and helpers
 * imported from PlayTestEnv and ListTapTest. The cling UPnP service is created by Robolectric and
 * registered so that the app's bindService reaches it. The test then opens an album, taps a video,
 * builds PlayActivity from the intent it started, and uses the player's cast button and device
 * list. The TV obtained from StandInTv.get() is polled for transport state and position to check
 * play, pause, resume and stop, alongside the screen's status text and panel. Playback stops after
 * each test, and the server stops at class end.
 */
package com.melnodex.child.story.dlna;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static com.melnodex.child.story.ui.adapter.ListTapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.FeedItemActions;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.android.StandInTv;
import org.fourthline.cling.support.model.TransportState;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Casting the video on the play screen to the TV: its cast button, the device search, the TV, the cast panel. */
@RunWith(RobolectricTestRunner.class)
public class CastToTvTest {
    @BeforeClass
    public static void start() throws Exception {
        // startServer comes from PlayTestEnv and sets the static server that stop() uses.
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
    public void theCastButtonPlaysTheVideoOnTheTvAndItsPanelControlsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startMain();
        // Without this registration, a bindService for AndroidUpnpServiceImpl would have no binder
        // to hand back. With it, the app's binding connects to the binder returned by this
        // service's onBind.
        Service upnp = Robolectric.setupService(AndroidUpnpServiceImpl.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class),
                upnp.onBind(new Intent(app, AndroidUpnpServiceImpl.class)));
        CommonBean album = album(2001);
        album.method = 15;
        FeedItemActions.openItem(main, album, "test", 0); // the album's row
        RecyclerView[] videos = new RecyclerView[1];
        // Waits until the album page has its RecyclerView with an adapter of exactly three items.
        // The one-element array lets the lambda keep the view it found for the click below.
        await("the album lists its videos", () -> (videos[0] = main.findViewById(R.id.app_child_layout).findViewById(R.id.content_rv)) != null
                && videos[0].getAdapter() != null && videos[0].getAdapter().getItemCount() == 3);
        // Row index 1 is the second video of the album.
        row(videos[0], 1).findViewById(R.id.v_container).performClick(); // 小星星动画
        run(500);
        // Robolectric records started activities instead of launching them, so PlayActivity is
        // built and set up from the recorded intent.
        ActivityController<PlayActivity> page = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        PlayActivity screen = page.get();
        View decor = screen.getWindow().getDecorView();
        await("the video is up", () -> decor.findViewById(R.id.mv_cast_screen).getVisibility() == View.VISIBLE);
        run(3000);

        // the cast button: the popup searches, and lists the TV when the search is over
        decor.findViewById(R.id.mv_cast_screen).performClick();
        // The cast popup is held in DLNAManager's castDialog field; its rv_device list is read
        // straight from it.
        RecyclerView devices = DLNAManager.getInstance().castDialog.getContentView().findViewById(R.id.rv_device);
        // The search counts as over when two rows are listed; row 0 is the one tapped as the TV.
        await("the TV is found", () -> devices.getAdapter().getItemCount() == 2);
        run(3000);
        row(devices, 0).performClick();
        StandInTv tv = StandInTv.get();
        await("the TV plays the video", () -> tv.getState() == TransportState.PLAYING);
        // The TV receives the video's URL, which ends in the path the server serves for video
        // 12001.
        assertTrue(tv.getUri().endsWith("/res/video/12001.avi"));
        TextView status = decor.findViewById(R.id.tv_cast_screen_status);
        assertEquals("正在投屏", status.getText().toString());

        // the play button pauses the TV and resumes it; the panel's quit button stops it
        decor.findViewById(R.id.mv_btnplay).performClick();
        await("the TV pauses", () -> tv.getState() == TransportState.PAUSED_PLAYBACK);
        long at = tv.getPositionMs();
        run(2000);
        // While paused, the position does not move during two seconds of running.
        assertEquals(at, tv.getPositionMs());
        decor.findViewById(R.id.mv_btnplay).performClick();
        // Resuming must both return to PLAYING and move the position past where it paused.
        await("the TV plays on", () -> tv.getState() == TransportState.PLAYING && tv.getPositionMs() > at);
        decor.findViewById(R.id.bt_quit_cast_screen).performClick();
        await("the TV stops", () -> tv.getState() == TransportState.STOPPED);
        // Stopping resets the TV's position to 0.
        assertEquals(0, tv.getPositionMs());
        assertEquals(View.GONE, ((View) status.getParent()).getVisibility()); // the panel closes
        page.pause().stop().destroy(); // leaving the page releases the cast search
    }
}
