/*
 * Checks both ways the app shares. The first test opens the web page screen on a local URL and
 * hands its WebViewClient a share link. The link carries URL-encoded JSON, and the test expects a
 * chooser wrapping an ACTION_SEND intent whose text is that JSON's title, desc and link on
 * separate lines. The second test starts the main screen through FrgPages and switches to tab 0.
 * It clicks two share buttons there and reads each chooser from the application's started
 * activities. FrgPages.closeMain runs after each test.
 */
package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.ui.frg.FrgPages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import server.ContentServer;

/**
 * Share: a web page's share link hands its title, text and link to the share sheet; the 我的 tab
 * shares the app as the server's config gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Points the app's hosts at the local server before Robolectric creates the app for each
        // test.
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void webPageShareOpensTheShareSheet() throws Exception {
        // The page is addressed on the local server, so loading it stays on this machine.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("adTitle", "page").putExtra("adUrl", "http://127.0.0.1:" + server.port() + "/verify.dat");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // Runs the messages posted while the screen was being set up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = page.findViewById(R.id.webview_window);

        // Built with JSONObject so the values are quoted and escaped correctly before URL
        // encoding.
        String json = new JSONObject().put("title", "儿歌").put("desc", "一起听").put("link", "http://127.0.0.1/s").toString();
        // Calls the client the way the WebView does when the page follows a link; the JSON rides
        // in the p query parameter.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "ddip://web/w2c_share?p=" + URLEncoder.encode(json, "UTF-8"));

        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The three JSON fields in order title, desc, link, joined by '\n'.
        assertEquals("儿歌\n一起听\nhttp://127.0.0.1/s", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @After
    public void closeMain() {
        FrgPages.closeMain();
    }

    @Test
    public void mineTabSharesTheAppAsTheServerConfigGivesIt() {
        MainActivity main = FrgPages.startMain();
        // Tab index 0 is the 我的 tab.
        main.switchTab(0);   // 我的
        FrgPages.idle(500);
        // Three lines, as the server's config gives them, which both share buttons must produce.
        String shared = "一起来听儿歌故事\n儿歌、故事和动画片，宝宝都爱\nhttps://share.example/app";

        main.findViewById(R.id.weixin_firend).performClick();   // to friends, through the share stand-in
        Intent chooser = nextChooser();
        // String.valueOf turns a missing title into "null", so the comparison fails rather than
        // throwing.
        assertEquals("WEIXIN", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        assertEquals(shared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.btn_share_wxapp).performClick();   // the mini program: no platform, the share sheet
        assertEquals(shared, ((Intent) nextChooser().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Takes started activities off the application's queue until a chooser turns up; skipped
     * entries are used up, and null comes back when the queue runs out.
     */
    private static Intent nextChooser() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !Intent.ACTION_CHOOSER.equals(next.getAction()));
        return next;
    }
}
