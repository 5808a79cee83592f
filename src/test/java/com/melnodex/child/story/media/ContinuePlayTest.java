package com.melnodex.child.story.media;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.ContinuePlayPanel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Continue where it stopped: the home list's header offers the list last played, at the song it stopped on. */
@RunWith(RobolectricTestRunner.class)
public class ContinuePlayTest {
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
    public void theHomeListOffersTheSongItStoppedAt() throws Exception {
        MainPlayController bar = bindPlayService();
        FilterableList<CommonBean> list = songs(10001, 10002, 10003);
        for (CommonBean song : list) {
            song.method = 4; // an audio item, as the server's list marks it
        }
        PlayLauncher.getInstance().playFromList(list, album(1001), 1);
        waitFor("second song plays", () -> PlayListManager.getPlayingId() == 10002 && bar.isPlaying());
        stopPlaying();

        // a later start: the home list's header offers the list where it stopped
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(home);
        RelativeLayout header = new RelativeLayout(home);
        header.setId(R.id.header_layout);
        root.addView(header);
        ContinuePlayPanel.show(home, home.getLayoutInflater(), root);
        TextView tip = root.findViewById(R.id.tips_continue_play);
        assertEquals("继续收听  song 10002", tip.getText().toString());
    }
}
