package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melnodex.child.story.ui.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import server.ContentServer;

/** Share: a web page's share link hands its title, text and link to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void webPageShareOpensTheShareSheet() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("adTitle", "page").putExtra("adUrl", "http://127.0.0.1:" + server.port() + "/verify.dat");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = page.findViewById(R.id.webview_window);

        String json = new JSONObject().put("title", "儿歌").put("desc", "一起听").put("link", "http://127.0.0.1/s").toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "ddip://web/w2c_share?p=" + URLEncoder.encode(json, "UTF-8"));

        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("儿歌\n一起听\nhttp://127.0.0.1/s", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
