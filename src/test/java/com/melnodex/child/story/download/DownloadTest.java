/*
 * Drives downloads through CacheKeyHelper, and in one test through DownloadTask directly, against
 * a ContentServer on a free port. The network state is read and the card mounted before each test.
 * Every bean built by song() carries a PlayerCallback that stores the loaded or failed bean in
 * one-slot arrays and appends each progress percent to a list; waitFor turns the main looper until
 * the chosen slot fills. The tests then check the file in the download folder, ContentManager's
 * records, the pending list and deletion. The slots and the progress list are instance fields, so
 * each test starts empty.
 */
package com.melnodex.child.story.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecord;
import com.melnodex.child.story.collect.CollectRecordV2;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayTestEnv;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.media.PlayerContracts;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ContentServer;

/** A download into the download folder through CacheKeyHelper, as the list screens start it, against the content server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every percent reported through onItemUpdated, in order; only the last is checked, and it
     * must be 100.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Filled by onItemLoaded. It stays null until some download finishes, which the pause test
     * checks before resuming.
     */
    private final CommonBean[] loaded = new CommonBean[1];
    /**
     * Filled by onItemFailed; missingFileEndsInFailure waits on it.
     */
    private final CommonBean[] failed = new CommonBean[1];

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        NetworkStateUtil.checkConnected();
        PlayTestEnv.mountCard();
    }

    @Test
    public void audioIsDownloadedWithProgressAndCanBeDeleted() throws Exception {
        CommonBean album = song(1001, null);
        CommonBean song = song(10001, "/res/audio/10001.wav");
        // As an album's track list starts it: the album becomes a download collection.
        CacheKeyHelper.getInstance().startDownload(app, song, album);
        // Waits for onItemLoaded. A failure only fills the failed slot, so this wait then times
        // out and fails.
        waitFor(loaded);

        File file = new File(song.localPath);
        // Audio is saved directly in the folder StoragePaths.getDir(2) gives.
        assertEquals(new File(StoragePaths.getDir(2)), file.getParentFile());
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The expected length is 44 + 8000 × 2 × 2 = 44 + 32000 = 32044 bytes, a 44-byte header
        // followed by the data.
        assertEquals(44 + 8000 * 2 * 2, bytes.length);
        // No .temp sibling is left once the download has finished.
        assertFalse(new File(song.localPath + ".temp").exists());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // isDownloaded finds the song by id alone: this fresh bean has id 10001 and no URL.
        assertTrue(CacheKeyHelper.getInstance().isDownloaded(song(10001, null)));
        List<CollectRecord> albums = ContentManager.getInstance().getDownCollDataHelper().getAll();
        // The only collection record is the album passed to startDownload.
        CommonBean collection = CollectRecord.toCommonBean(albums.get(0));
        assertEquals(1001, collection.resourceId);
        // The finished song counts in its album, so the download page lists the album.
        assertEquals(1, collection.childCount);
        // Type 3 is the same value passed to deleteDownloads below, which brings this count from 1
        // down to 0.
        assertEquals(1, ContentManager.getInstance().getDownCollDataHelper().countByType(3));
        // The album's download page (AudioDownFrg) lists its songs by the album's id.
        List<CollectRecordV2> songs = ContentManager.getInstance().getHisDataHelper().getDownloadedByParent(1001);
        assertEquals(1, songs.size());
        assertEquals("song 10001", CollectRecordV2.toCommonBean(songs.get(0)).title);

        // As the album's download page deletes some of its songs.
        CacheKeyHelper.getInstance().deleteDownloads(new ArrayList<>(Arrays.asList(song)), false, collection, 3);
        assertEquals(0, ContentManager.getInstance().getDownCollDataHelper().countByType(3));
        assertFalse(file.exists());
        assertFalse(CacheKeyHelper.getInstance().isInDownloadList(10001));
    }

    @Test
    public void pausedDownloadResumesFromTheDownloadingList() throws Exception {
        CacheKeyHelper helper = CacheKeyHelper.getInstance();
        CommonBean video = song(12001, "/res/video/12001.avi");
        video.method = 16;
        // A null album means no collection record is made for this video.
        helper.startDownload(app, video, null);
        // The downloading list shows it as waiting, then as paused once paused.
        assertTrue(helper.isCached(12001));
        helper.pause(12001);
        // Waits until the worker thread with this name has ended, so the paused state has settled
        // before isCached is read.
        waitForWorkerEnd("DownloadTask-song 12001");
        assertFalse(helper.isCached(12001));

        // As the downloading list (VideoDowningFrg) loads its rows and a tap resumes one.
        List<CollectRecordV2> pending = ContentManager.getInstance().getHisDataHelper().getPendingList();
        assertEquals(1, pending.size());
        CommonBean row = CollectRecordV2.toCommonBean(pending.get(0));
        assertEquals("song 12001", row.title);
        assertEquals(16, row.method);
        // The paused id is no longer in the helper's list, so addTask starts it again from the
        // database row.
        assertFalse(helper.contains(row.resourceId));
        assertNull(loaded[0]);
        helper.addTask(row, null);
        waitFor(loaded);

        byte[] served;
        // Reads the served bytes straight from the URL and compares the whole content, so a
        // resumed file with missing or repeated bytes fails the test.
        try (InputStream in = new URL(video.getBaseUrl()).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(video.localPath).toPath()));
        assertFalse(new File(video.localPath + ".temp").exists());
        // A finished download leaves the pending list.
        assertTrue(ContentManager.getInstance().getHisDataHelper().getPendingList().isEmpty());
    }

    @Test
    public void missingFileEndsInFailure() {
        CommonBean song = song(10099, "/res/audio/10099.wav");
        CacheKeyHelper.getInstance().startDownload(app, song, null);
        waitFor(failed);

        assertNull(loaded[0]);
        // A failed download is dropped from the helper's list, and no file is left at its path.
        assertFalse(CacheKeyHelper.getInstance().contains(10099));
        assertFalse(new File(song.localPath).exists());
    }

    private CommonBean song(int id, String path) {
        CommonBean bean = new CommonBean();
        bean.resourceId = id;
        bean.title = "song " + id;
        bean.method = 4;
        if (path != null) {
            bean.setUrl("http://127.0.0.1:" + server.port() + path);
        }
        bean.mediaInfo = new PlayerContracts.PlayerCallback() {
            @Override
            public void onItemLoaded(CommonBean item) {
                loaded[0] = item;
            }

            @Override
            public void onItemFailed(CommonBean item) {
                failed[0] = item;
            }

            @Override
            public void onItemUpdated(int contentType, int contentId, CommonBean item) {
                progress.add(item.percent);
            }
        };
        return bean;
    }

    /**
     * Checks the live threads every 5 ms for up to 20 seconds and returns as soon as none has the
     * given name. After the time runs out it returns without failing, and the caller's next
     * assertion shows the result.
     */
    private static void waitForWorkerEnd(String name) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(name))) {
                return;
            }
        }
    }

    /**
     * Same loop as the request wait in ListAnswerTest: idling delivers callbacks posted to the
     * main looper, the sleep lets the worker run, and an interrupt ends the wait early, leaving
     * assertNotNull to fail.
     */
    private void waitFor(CommonBean[] outcome) {
        for (long end = System.currentTimeMillis() + 20000; outcome[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertNotNull(outcome[0]);
    }

    @Test
    public void aDownloadResumedRightAfterItsPauseFinishes() throws Exception {
        CommonBean video = song(12002, "/res/video/12002.avi");
        // The task writes to the path in extraImage, and that file is the one compared below.
        video.extraImage = StoragePaths.getDir(2) + "12002-quick.avi";
        final DownloadInfo[] done = new DownloadInfo[1];
        // Built directly, without CacheKeyHelper; the listener's DownloadInfo marks completion.
        DownloadTask task = new DownloadTask(video, null, (info, extra) -> done[0] = info);
        task.start();
        // A quick second tap: resumed while the paused worker is still ending.
        task.userPause(true);
        task.start();
        // This loop never idles the main looper, so done can only fill if the listener runs off
        // the main thread.
        for (long end = System.currentTimeMillis() + 20000; done[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        assertNotNull(done[0]);

        byte[] served;
        try (InputStream in = new URL(video.getBaseUrl()).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(video.extraImage).toPath()));
    }
}
