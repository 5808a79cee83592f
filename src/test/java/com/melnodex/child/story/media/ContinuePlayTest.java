package com.melnodex.child.story.media;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.frg.FrgPages;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Continue where it stopped: the main screen offers the list last played, and a tap plays the song it stopped on. */
@RunWith(RobolectricTestRunner.class)
public class ContinuePlayTest {
    /**
     * The content server serves the whole class and must be up before songs() asks for each file's
     * length.
     */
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
    public void theMainScreenOffersAndPlaysTheSongItStoppedAt() throws Exception {
        MainPlayController bar = bindPlayService();
        FilterableList<CommonBean> list = songs(10001, 10002, 10003);
        for (CommonBean song : list) {
            song.method = 4; // an audio item, as the server's list marks it
        }
        PlayLauncher.getInstance().playFromList(list, album(1001), 1);
        waitFor("second song plays", () -> PlayListManager.getPlayingId() == 10002 && bar.isPlaying());
        // Play stops while song 10002 plays, and that is the song the later start offers to
        // continue.
        stopPlaying();

        // a later start, from the splash: the main screen (a new user's first tab) offers the list where it stopped
        MainPlayController restarted = bindPlayService();   // a new process: no play state left
        MainActivity main = FrgPages.startMain();
        TextView tip = main.findViewById(R.id.tips_continue_play);
        assertTrue(tip.isShown());
        // The tip's text, followed by the title that songs() gave item 10002.
        assertEquals("继续收听  song 10002", tip.getText().toString());
        ((View) tip.getParent()).performClick();
        waitFor("the stopped song plays again", () -> PlayListManager.getPlayingId() == 10002 && restarted.isPlaying());
    }
}
