/*
 * Shared setup for the playback tests. startServer must run first, because base is null until then
 * and songs builds every item URL from it. mountCard and bindPlayService then clear the
 * process-wide static state that earlier tests in the same JVM left behind, partly through
 * reflection on private fields. idle and waitFor drive Robolectric's main looper while real
 * download and player threads do their work. The static fields are shared by every class that
 * imports them, so a change to songMs lasts until bindPlayService sets it back to 2000.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.download.CacheFileUtils;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** What the playback tests share: the content server stand-in, the bound play service, waiting. */
public final class PlayTestEnv {
    public static ContentServer server;
    public static String base;
    /** How long the player takes each song to last. */
    public static int songMs = 2000;

    private PlayTestEnv() {
    }

    public static void startServer() throws Exception {
        server = LocalServer.start();
        base = "http://127.0.0.1:" + server.port();
    }

    /**
     * A device with a mounted card and 1 GB free on it. App.onCreate opened this test's database:
     * the download stores an earlier test opened are dropped, so they follow it.
     */
    public static void mountCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stats are registered for the same directory that getExternalStorageDirectory returns, so
        // free-space checks on that path see them. The total, free and available counts are equal,
        // so none of the card counts as used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // Nulling these two fields on the ContentManager singleton makes it open them again
        // against this test's database rather than reuse the ones an earlier test opened. A
        // misspelt name throws NoSuchFieldException and fails the test.
        for (String name : new String[] {"hisDataHelper", "downCollDataHelper"}) {
            Field f = ContentManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(ContentManager.getInstance(), null);
        }
    }

    /**
     * Starts PlayService as MainPlayController's startService + bindService would on a device (Robolectric
     * runs neither), and clears the process-wide play state an earlier test in this JVM left behind.
     */
    public static MainPlayController bindPlayService() throws Exception {
        // All these resets come before the service is built, so nothing from an earlier test is in
        // place when the service is created.
        PlayListManager.reset();
        PlayListManager.mPlaying = false;
        PlayListManager.mPlayMode = 0;
        songMs = 2000;
        SleepTimer.getInstance().reset();
        NetworkStateUtil.register(); // as the splash does at start
        // Clearing inst makes getInstance below build a new controller. context is pointed at this
        // test's Application rather than the one an earlier test ran with.
        setStatic(MainPlayController.class, "inst", null);
        setStatic(MainPlayController.class, "context", RuntimeEnvironment.getApplication());
        // A fresh table empties ClickDebouncer's record of earlier clicks, so a test's first tap
        // is not refused as too soon after a click from an earlier test.
        setStatic(ClickDebouncer.class, "lastClickTimes", new Hashtable<Integer, Long>());
        Application app = RuntimeEnvironment.getApplication();
        // Runs create and then startCommand with flags 0 and start id 1, as a started service
        // would go through them.
        Service service = Robolectric.buildService(PlayService.class).create().startCommand(0, 1).get();
        // Registering the binder that onBind returns for PlayService's component means the
        // controller's bindService connects to this very service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                service.onBind(new Intent(app, PlayService.class)));
        MainPlayController controller = MainPlayController.getInstance();
        // bindPlayService only asks for the binding. idle then runs the posted connection
        // callback, so the controller is connected by the time it is returned.
        controller.bindPlayService();
        idle();
        return controller;
    }

    /** Forgets the play lists that earlier tests in this JVM left in memory, as a new process starts without them. */
    public static void forgetPlaylists() throws Exception {
        // The map is cleared in place, so the repository keeps pointing at the same, now empty,
        // map object.
        Field f = AudioRepository.class.getDeclaredField("playlists");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(AudioRepository.Ins)).clear();
    }

    /** Stops play as the app does (the stop action), so no download or player outlives the test. */
    public static void stopPlaying() {
        MainPlayController.getInstance().stop();
        // Lets the main-thread work posted by stop run before the test ends.
        idle();
    }

    /** Items of album 1001 as the server lists them; the player takes each file as it downloads it. */
    public static FilterableList<CommonBean> songs(int... ids) throws Exception {
        FilterableList<CommonBean> list = new FilterableList<>();
        for (int id : ids) {
            CommonBean bean = new CommonBean();
            bean.resourceId = id;
            bean.title = "song " + id;
            bean.url = base + "/res/audio/" + id + ".wav";
            // A real request to the local server reads the Content-Length header. getContentLength
            // gives -1 when the header is absent, and that -1 would then appear in the file name
            // below.
            bean.downloadSize = new URL(bean.url).openConnection().getContentLength(); // the list's "filesize"
            list.add(bean);
            // Joins id and size into the cache name; id 10001 with a 500000-byte file gives
            // "10001-500000". Media info is registered for both the temp path and the cache path,
            // so the shadow player finds a songMs-long track whichever file it is handed.
            String name = id + "-" + bean.downloadSize;
            for (String file : new String[]{CacheFileUtils.getTempDirPath(name, "aac"), CacheFileUtils.getCachePath(name, "aac")}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(songMs, 0));
            }
        }
        return list;
    }

    public static CommonBean album(int id) {
        CommonBean album = new CommonBean();
        album.resourceId = id;
        album.title = "album " + id;
        return album;
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper; it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the download and player threads bring the condition about. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with a 5 ms real sleep each time, so it waits about 5 s of wall
        // time at least before giving up. Each pass idles the looper so callbacks posted by the
        // worker threads can run. The condition is checked once more after the loop, and a failure
        // reports the text in what.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Writes a static field of any access; Field.set takes null as its target for statics. A
     * missing field or a static final one throws.
     */
    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
