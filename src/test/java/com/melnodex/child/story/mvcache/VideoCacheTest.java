/*
 * Checks the video cache manager end to end against a local ContentServer. A bean whose URL points
 * at the server is requested once, which should hand the network URL to the observer while the
 * file lands in the cache. It is then requested again, which should report a file URI whose bytes
 * match what the server serves. The observer records only the play and local URIs; it is attached
 * through MessageManager and polled by the test. The server lives for the whole class, and the
 * observer is detached and the manager stopped after each test.
 */
package com.melnodex.child.story.mvcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.observer.MVCacheMessage;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import server.ContentServer;

/** A video is cached while it plays from the network, and the next time it plays from the cache. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    private static ContentServer server;
    /**
     * One-element arrays let the anonymous observer write results that the test reads; null means
     * not yet told.
     */
    private final Uri[] playUri = new Uri[1];
    private final Uri[] localUri = new Uri[1];

    // As the video page (DuoMvFrg) listens to the video cache.
    private final MVCacheMessage observer = new MVCacheMessage() {
        public void setCacheUri(Uri uri) {
        }

        // Only the latest URI is kept; the isLocal flag is not recorded.
        public void setLocalUri(Uri uri, boolean isLocal) {
            localUri[0] = uri;
        }

        public void setPlayUri(Uri uri) {
            playUri[0] = uri;
        }

        public void setStatus(int status) {
        }

        public void resetStatus(int status) {
        }

        public void setSavePath(String savePath) {
        }

        public void setOldFileSize(long size) {
        }

        public void setUseWoProxy(boolean useWoProxy) {
        }

        public void clear() {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        // Detaching comes before stopping, so a late callback from the manager cannot reach this
        // observer.
        MessageManager.getInstance().detach(MessageID.OBSERVER_MVCACHE, observer);
        DuoMvCacheMgr.getInstance().stop();
    }

    @Test
    public void videoIsCachedWhilePlayingThenPlaysFromTheCache() throws Exception {
        // The cache code is given a connected network, mounted external storage and statfs figures
        // for that directory, so any space check there finds free blocks.
        NetworkStateUtil.checkConnected();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        String url = "http://127.0.0.1:" + server.port() + "/res/video/12002.avi";
        CommonBean mv = new CommonBean();
        mv.resourceId = 12002;
        mv.title = "video 12002";
        mv.setUrl(url);
        MessageManager.getInstance().attach(MessageID.OBSERVER_MVCACHE, observer);
        DuoMvCacheMgr.getInstance().start();

        // The first play streams the video and caches it.
        DuoMvCacheMgr.getInstance().requestMvUrl(mv, "MP4");
        // Polls for up to 20 s of real time and idles the main looper each round so posted
        // callbacks reach the observer. It stops once the play URI is set and the cache file
        // exists, or at the deadline, and the asserts below then show which of the two was
        // missing.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (playUri[0] == null || DuoMvCacheMgr.getInstance().getCacheFile(mv, "MP4") == null); Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(url, String.valueOf(playUri[0]));
        assertNull(localUri[0]);
        assertNotNull(DuoMvCacheMgr.getInstance().getCacheFile(mv, "MP4"));

        // The next play opens the cached file.
        DuoMvCacheMgr.getInstance().requestMvUrl(CommonBean.copy(mv), "MP4");
        // A single idle is expected to be enough here, unlike the loop above, since no download
        // has to finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file", localUri[0].getScheme());
        byte[] served;
        // The bytes are fetched again from the server and compared whole with the file at the
        // local URI's path.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(localUri[0].getPath()).toPath()));
    }
}
