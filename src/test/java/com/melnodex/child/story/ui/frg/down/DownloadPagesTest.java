/*
 * Downloads one track of an album onto a mounted card and waits until the cache reports it as
 * downloaded. It then opens downloads management on its audio tab and checks that one album is
 * listed. Next it opens that album's song page from the first stored record and deletes the song
 * through edit, select-all and delete. Last, it checks that the list is empty, that the local file
 * is gone and that the cache no longer reports the download. The server is started once per class,
 * while network state and the card are set up before each test.
 */
package com.melnodex.child.story.ui.frg.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayTestEnv;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.collect.CollectRecord;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A downloaded song's album shows on the downloads page; its page lists the song and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPagesTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Before
    public void storage() throws Exception {
        // Runs before each test, so every test starts with a connected network state and a mounted
        // card for the download to write to.
        NetworkStateUtil.checkConnected();
        PlayTestEnv.mountCard();
    }

    @Test
    public void downloadedAlbumIsListedAndItsSongDeleted() {
        MainActivity main = FrgPages.startMain();
        CommonBean album = bean(1001, "小星星合集");
        CommonBean song = bean(10001, "小星星");
        // Overrides the method 1 that bean() sets, so the song and the album differ in method.
        song.method = 4;
        // The host comes from the story.api.domain system property, so the audio is fetched from
        // the same domain the app's requests use.
        song.setUrl("http://" + System.getProperty("story.api.domain") + "/res/audio/10001.wav");
        CacheKeyHelper.getInstance().startDownload(main, song, album);   // an album track's download button
        // A fresh bean with only id 10001 and method 1 is checked, so the lookup depends on those
        // fields and not on the song object.
        FrgPages.waitFor(() -> CacheKeyHelper.getInstance().isDownloaded(bean(10001, null)) ? song : null);

        DownloadMgtActivity.startWithType(main, 1);   // the user panel's downloads row, audio tab
        DownloadMgtActivity downloads = FrgPages.open(DownloadMgtActivity.class);
        assertEquals(1, FrgPages.page(downloads, AudioDownCollFrg.class).getItemCount());

        // Only one album was downloaded, so the first stored record is that album, converted back
        // into a bean as the row would hold it.
        CommonBean listed = CollectRecord.toCommonBean(ContentManager.getInstance().getDownCollDataHelper().getAll().get(0));
        MgtContainerActivity.startAudioManage(downloads, listed);   // what tapping the album row opens
        MgtContainerActivity albumPage = FrgPages.open(MgtContainerActivity.class);
        AudioDownFrg songs = FrgPages.page(albumPage, AudioDownFrg.class);
        assertEquals(1, songs.getItemCount());

        albumPage.findViewById(R.id.tv_edit).performClick();
        albumPage.findViewById(R.id.tv_all).performClick();
        albumPage.findViewById(R.id.tv_del).performClick();
        FrgPages.idle(500);
        assertEquals(0, songs.getItemCount());
        // localPath is read from the same song object that startDownload was given.
        assertFalse(new File(song.localPath).exists());
        assertFalse(CacheKeyHelper.getInstance().isDownloaded(bean(10001, null)));
    }

    /**
     * Every bean built here starts with method 1, and callers override it where needed.
     */
    private static CommonBean bean(int id, String title) {
        CommonBean bean = new CommonBean();
        bean.resourceId = id;
        bean.method = 1;
        bean.title = title;
        return bean;
    }
}
