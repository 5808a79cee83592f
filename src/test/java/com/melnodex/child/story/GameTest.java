/*
 * Checks how the game loading screen fetches a game bundle from the local server.
 * openLoadingScreen mounts a card with free space, packs a game into the intent and builds the
 * loading screen. The first test polls until the game screen is started, then checks that
 * index.html was unpacked into the directory passed as "game_dir" and that the game screen's
 * WebView loaded it. The second test asks for a file the server lacks and waits for the
 * ConfirmDialog2 retry dialog. It then checks that no screen was opened and that the game no
 * longer counts as downloading. The two tests use different resource ids, 7001 and 7002.
 */
package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.game.CocosGameActivity;
import com.melnodex.child.story.ui.activity.game.CocosLoadingActivity;
import com.melnodex.child.story.ui.util.ConfirmDialog2;
import com.melnodex.child.story.ui.util.GameDownloadManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.ContentServer;

/** Games: the bundle is downloaded from the content server, unpacked, and the game screen runs it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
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
    public void loadingScreenDownloadsTheBundleAndOpensTheGame() throws Exception {
        CocosLoadingActivity loading = openLoadingScreen(7001, "game/1.zip");

        // The download and the unzip run on their own threads; their results come back to the main looper.
        Intent next = null;
        // At most 200 passes of 100 ms looper time plus 10 ms of real sleep, which gives about 20
        // s of looper time and at least 2 s of real time for the download and unzip threads.
        for (int i = 0; i < 200 && next == null; i++) {
            idleAWhile();
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertNotNull("the game screen was not opened", next);
        assertEquals(CocosGameActivity.class.getName(), next.getComponent().getClassName());
        // "game_dir" holds the directory the bundle was unpacked into; index.html is expected
        // directly inside it.
        File page = new File(next.getStringExtra("game_dir"), "index.html");
        assertTrue(page.getPath(), page.isFile());

        CocosGameActivity gameScreen = Robolectric.buildActivity(CocosGameActivity.class, next).setup().get();
        // Expects the WebView to be the first child of the content frame; the cast throws if
        // another view is there.
        WebView web = (WebView) ((ViewGroup) gameScreen.findViewById(android.R.id.content)).getChildAt(0);
        // Uri.fromFile yields the file: URI form of the page's path, which must equal the last URL
        // the WebView loaded.
        assertEquals(Uri.fromFile(page).toString(), shadowOf(web).getLastLoadedUrl());
    }

    /** A bundle the server lacks: the screen offers a retry, opens no game, and the game may be fetched again. */
    @Test
    public void missingBundleOffersRetry() throws Exception {
        CocosLoadingActivity loading = openLoadingScreen(7002, "game/none.zip");
        // Stops at the first dialog shown, or after 200 passes.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            idleAWhile();
        }
        // instanceof is false when no dialog was shown, so the timeout case fails here too.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
        assertNull(shadowOf(loading).getNextStartedActivity());
        // Only resourceId is filled in, so the assertion expects the download check to match this
        // fresh bean to the failed download by that id.
        CommonBean game = new CommonBean();
        game.resourceId = 7002;
        assertFalse(GameDownloadManager.isDownloading(game));
    }

    private static CocosLoadingActivity openLoadingScreen(int rid, String file) {
        // The device has a mounted card with room for the bundle (Robolectric's has neither by default).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks in total, free and available for the card's directory, so the
        // space check before the download passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CommonBean game = new CommonBean();
        game.resourceId = rid;
        game.version = 1;
        game.title = "game";
        // Built from the port the server actually bound; file is resolved under /res/ on the
        // server.
        game.url = "http://127.0.0.1:" + server.port() + "/res/" + file;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CocosLoadingActivity.class);
        // The bean's fields travel as intent extras, which is where the loading screen gets the
        // game from.
        start.putExtras(game.toBundle());
        return Robolectric.buildActivity(CocosLoadingActivity.class, start).setup().get();
    }

    private static void idleAWhile() throws InterruptedException {
        // Looper time moves first so queued results are handled; the real sleep then gives the
        // worker threads time to go on.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }
}
