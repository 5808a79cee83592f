package com.melnodex.child.story.dlna;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.dlna.control.AvTransportControl;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.support.model.TransportState;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Casting a video as the player's cast button does it: the device list, then play, seek, pause, stop. */
@RunWith(RobolectricTestRunner.class)
public class CastToTvTest {
    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void castsAVideoToTheTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Service upnp = Robolectric.setupService(AndroidUpnpServiceImpl.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class),
                upnp.onBind(new Intent(app, AndroidUpnpServiceImpl.class)));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DLNAManager dlna = DLNAManager.getInstance();
        dlna.showDeviceDialog(screen);

        RecyclerView list = dlna.castDialog.getContentView().findViewById(R.id.rv_device);
        waitFor("the TV is listed", () -> list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter rows = list.getAdapter();
        RecyclerView.ViewHolder tv = rows.createViewHolder(list, rows.getItemViewType(1));
        rows.bindViewHolder(tv, 1);
        tv.itemView.performClick();
        assertEquals("Living Room TV", dlna.getSelectedDevice().getFriendlyName2());

        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        dlna.setListener(new AvTransportControl.TransportListener() {
            public void onPosition(int duration, int position) {
                heard.add(position / 1000 + "/" + duration / 1000);
            }

            public void onTransportState(TransportState state) {
                heard.add(state.name());
            }

            public void onAction(AvTransportControl.TransportAction action, boolean success) {
                heard.add(action + " " + success);
            }
        });
        CommonBean video = new CommonBean();
        video.resourceId = 12001;
        video.title = "小星星动画";
        video.url = base + "/res/video/12001.avi";
        video.totalTime = 4;
        dlna.startPlay(video);
        assertEquals("START true", heard.poll(5, TimeUnit.SECONDS));
        dlna.resume();
        assertEquals("PLAY true", heard.poll(5, TimeUnit.SECONDS));
        assertTrue(dlna.isCasting());
        dlna.seekTo(2000);
        assertEquals("SEEK true", heard.poll(5, TimeUnit.SECONDS));
        dlna.pause();
        assertEquals("PAUSE true", heard.poll(5, TimeUnit.SECONDS));
        assertFalse(dlna.isCasting());
        dlna.updatePosition();
        assertEquals("2/4", heard.poll(5, TimeUnit.SECONDS));
        dlna.stopCasting();
        assertEquals("STOP true", heard.poll(5, TimeUnit.SECONDS));
        dlna.updateState();
        assertEquals("STOPPED", heard.poll(5, TimeUnit.SECONDS));
        dlna.release();
    }
}
