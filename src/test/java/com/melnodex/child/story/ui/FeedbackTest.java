/*
 * Opens the main screen's right drawer, goes to the feedback page, fills its two fields and
 * submits, then reads what the local ContentServer recorded. Screens starts the server once for
 * the class and closes the main screen after each test. It also runs frames so the drawer and page
 * lay out, and waits for the page and then the recorded request to appear.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.FeedbackFrg;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.ContentServer;

/** Feedback: the page opened from the right menu posts the typed text to the feedback host. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @After
    public void close() {
        Screens.closeMain();
    }

    @Test
    public void typedFeedbackReachesTheServer() {
        // lastFeedback is static, so it is cleared first; otherwise a post from an earlier run
        // could satisfy the wait below.
        ContentServer.lastFeedback = null;
        MainActivity main = Screens.startMain();
        main.controller.toggleDrawer();
        // Frames run after the toggle and again after the click, so the views exist before the
        // next lookup.
        Screens.frames(main);
        Screens.click(main.findViewById(R.id.main_right_drawer), R.id.btn_feed_back);
        Screens.frames(main);
        FeedbackFrg page = (FeedbackFrg) Screens.waitFor(
                () -> MainListsTest.find(main.getSupportFragmentManager(), FeedbackFrg.class));
        View root = page.getView();
        ((EditText) root.findViewById(R.id.et_fb_content)).setText("小星星的声音太小了");
        ((EditText) root.findViewById(R.id.et_fb_contact)).setText("13800000009");
        Screens.click(root, R.id.tv_btn_submit);

        Map<String, String> sent = Screens.waitFor(() -> ContentServer.lastFeedback);
        assertEquals("fb", sent.get("act"));
        // The data field is matched as text for each JSON pair, and it is passed as the message so
        // a failure shows the whole payload.
        assertTrue(sent.get("data"), sent.get("data").contains("\"Msg\":\"小星星的声音太小了\""));
        assertTrue(sent.get("data"), sent.get("data").contains("\"Contact\":\"13800000009\""));
    }
}
