/*
 * Robolectric tests that drive the download management screens through the app's own entry points,
 * against a local content server. The server is started once per class through Screens,
 * PlayTestEnv.mountCard runs before each test, and the main screen is destroyed after each one.
 * The first test downloads a song, reaches the management page from the main screen's download
 * button, and deletes the song in edit mode. The second files a game as unfinished, resumes it
 * from the downloading list and checks that it leaves the list.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.media.PlayTestEnv;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.down.AudioDownCollFrg;
import com.melnodex.child.story.ui.frg.down.VideoDowningFrg;
import com.melnodex.child.story.ui.util.GameDownloadManager;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


/** The download manage page, opened where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ManageScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        // This has to run before the app reads its host; Screens reuses the port an earlier test
        // class set.
        Screens.startServer();
    }

    @Before
    public void freshStores() throws Exception {
        PlayTestEnv.mountCard();
    }

    @After
    public void closeMain() {
        // Without this, the pages of this test's main screen would keep reacting to events from
        // later tests.
        Screens.closeMain();
    }

    @Test
    public void theDownloadsPageOpensOnTheAudioOfADownloadedSongAndDeletesIt() {
        CommonBean album = bean(1001, "小星星合集", 1);
        CommonBean song = bean(10001, "小星星", 4);
        // startServer pointed story.def.ip1 at the local server, so the download comes from there.
        song.setUrl(System.getProperty("story.def.ip1") + "/res/audio/10001.wav");
        CacheKeyHelper.getInstance().startDownload(RuntimeEnvironment.getApplication(), song, album);
        // Polls until isDownloaded is true and fails after 15 s; the lookup uses a new bean with
        // only the id and method set.
        Screens.waitFor(() -> CacheKeyHelper.getInstance().isDownloaded(bean(10001, "", 4)) ? song : null);

        MainActivity main = Screens.startMain();
        main.switchTab(0);
        // The tab is given time to lay out before tv_down is looked up in it.
        Screens.idle(500);
        Screens.click(main.getWindow().getDecorView(), R.id.tv_down);
        // Activities started before the download page are skipped; null means the button opened
        // none.
        Intent open = Screens.nextStarted(DownloadMgtActivity.class);
        assertNotNull(open);
        DownloadMgtActivity page = Robolectric.buildActivity(DownloadMgtActivity.class, open).setup().get();
        Screens.idle(1000);
        // Only audio is downloaded, so the page shows its audio tab, which lists the song's album.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());
        View screen = page.getWindow().getDecorView();
        assertTrue(FrgPages.texts(screen), FrgPages.texts(screen).contains("小星星合集"));

        // The edit button reads 编辑 before its first tap; the edit bar deletes the chosen album and its song's file.
        FrgPages.tap(page, "编辑");
        // texts joins the shown labels with '|', so "|取消|" only matches a whole label.
        assertTrue(FrgPages.texts(screen), FrgPages.texts(screen).contains("|取消|") && FrgPages.texts(screen).contains("|全选|删除|"));
        ((RecyclerView) FrgPages.page(page, AudioDownCollFrg.class).getView().findViewById(R.id.rv)).getChildAt(0).performClick();
        // The delete label counts the chosen rows; one row tapped gives 删除(1).
        FrgPages.tap(page, "删除(1)");
        assertFalse(FrgPages.texts(screen), FrgPages.texts(screen).contains("小星星合集"));
        assertFalse(new File(song.localPath).exists());
        // Both the file and the download record have to be gone.
        assertFalse(CacheKeyHelper.getInstance().isDownloaded(bean(10001, "", 4)));
    }

    @Test
    public void aGameFinishedFromTheDownloadingListLeavesIt() {
        // A game whose download stopped part way, filed unfinished as GameDownloadManager files it.
        CommonBean game = bean(7001, "数字连连看", 25);
        // The version and url are what the downloading list needs in order to resume the game.
        game.version = 1;
        game.url = System.getProperty("story.def.ip1") + "/res/game/1.zip";
        ContentManager.getInstance().getHisDataHelper().insert(game);
        MgtContainerActivity.startDowningManage(Screens.startMain());
        MgtContainerActivity page = Robolectric.buildActivity(MgtContainerActivity.class, Screens.nextStarted(MgtContainerActivity.class)).setup().get();
        Screens.idle(500);
        RecyclerView rows = FrgPages.page(page, VideoDowningFrg.class).getView().findViewById(R.id.rv);
        // Without a layout the list has no child views, and getChildAt(0) would be null.
        FrgPages.layout(rows);
        try {
            rows.getChildAt(0).performClick();   // goes on with it
            Screens.waitFor(() -> CacheKeyHelper.getInstance().isDownloaded(game) ? game : null);
            Screens.idle(500);
            assertEquals(0, rows.getAdapter().getItemCount());   // done, it is no longer listed as downloading
        } finally {
            // Runs even when an assertion fails, so later tests never find this game downloaded.
            CacheKeyHelper.getInstance().deleteDownload(game);
            new File(GameDownloadManager.getZipPath(game)).delete();
        }
    }

    private static CommonBean bean(int id, String title, int method) {
        // Only the id, title and method are set; each test adds a url or version where it needs
        // one.
        return new CommonBean.Builder().setResourceId(id).setTitle(title).setMethod(method).build();
    }

}
