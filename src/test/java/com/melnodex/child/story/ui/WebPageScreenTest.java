/*
 * Robolectric tests that open the two web page screens from an intent and check which url their
 * web view loaded last. The first test passes a title and url as extras and expects that url to be
 * loaded unchanged. The second launches the play page for an album, waits for its list to fill
 * from the server's answer, and checks that the first row's video loads on opening and that a
 * tapped row's video replaces it. The main screen is closed after every test.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.ui.activity.WebViewPlayActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page screen opened with its title and url, as the agreement links and ads open it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageScreenTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @Test
    public void opensTheUrlItIsGiven() {
        // assertEquals compares the strings exactly, so the url the page loads must be this one,
        // with nothing added.
        String url = "http://" + System.getProperty("story.api.domain") + "/agreement.html";
        Intent open = new Intent(App.getInstance(), WebViewActivity.class)
                .putExtra("adTitle", "用户协议").putExtra("adUrl", url);
        // setup() runs create, start and resume; the idle below then lets any tasks the page
        // posted run before the url is read.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        Screens.idle(500);
        WebView web = page.findViewById(R.id.webview_window);
        // Robolectric's WebView fetches nothing; its shadow only records the url of the last
        // loadUrl call.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @After
    public void closeMain() {
        Screens.closeMain();
    }

    @Test
    public void theWebPlayPageShowsAndPlaysThePlayListOfItsAlbum() {
        MainActivity main = Screens.startMain();
        CommonBean album = new CommonBean();
        album.resourceId = 2001;   // 儿歌动画
        WebViewPlayActivity.launch(main, album);
        // Robolectric only records the intent that launch started, so the activity is built here
        // from that recorded intent.
        Activity page = Robolectric.buildActivity(WebViewPlayActivity.class,
                Screens.nextStarted(WebViewPlayActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.content_rv);
        // A list with headers or footers wraps its adapter, so it is unwrapped to reach the rows;
        // until an adapter is set this yields null and waitFor keeps polling.
        ListAdapter rows = Screens.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
        Screens.waitFor(() -> rows.getCount() == 2 ? rows : null);
        assertEquals("小星星动画", ((CommonBean) rows.getItem(0)).title);
        assertEquals("两只老虎动画", ((CommonBean) rows.getItem(1)).title);
        WebView web = page.findViewById(R.id.webview_window);
        String player = "https://player.cdn.example/bb/vendor/youtube/player.php?ytid=";
        // The first row's video is loaded without any tap.
        assertEquals(player + "yt12001&autoplay=1", shadowOf(web).getLastLoadedUrl());
        list.setSelection(1);   // scrolled to the second row, 两只老虎动画, and tapped
        // After setSelection(1) the first visible position is 1, so child 0 is that row; it is
        // clicked as position 1 with id 1.
        list.performItemClick(Screens.waitFor(() -> list.getFirstVisiblePosition() == 1 ? list.getChildAt(0) : null), 1, 1);
        assertEquals(player + "yt12002&autoplay=1", shadowOf(web).getLastLoadedUrl());
    }
}
