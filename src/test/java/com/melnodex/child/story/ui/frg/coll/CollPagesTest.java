/*
 * Collects an audio album from its album page through the title bar button. It then opens the
 * favourites page, switches to the audio tab and checks that it holds one entry. Finally it
 * deletes the entry through the edit bar and checks both the list and the collection store.
 */
package com.melnodex.child.story.ui.frg.coll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.activity.CollActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.FrgPages;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An audio album collected on its album page shows on the favourites page's audio tab, and its edit bar deletes it. */
@RunWith(RobolectricTestRunner.class)
public class CollPagesTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void collectedAlbumIsListedAndDeleted() {
        MainActivity main = FrgPages.startMain();
        CommonBean album = new CommonBean();
        // The id and method are what the store is later asked about, and the same bean is reused
        // for the final isCollected check.
        album.resourceId = 1001;
        album.method = 1;
        album.title = "小星星合集";
        ContainerActivity.startAudioBookList(main, album, 0);   // an album row
        // FrgPages.open returns the activity that the previous start call launched, so the click
        // lands on the album page.
        FrgPages.open(ContainerActivity.class).findViewById(R.id.iv_right_btn).performClick();   // the title bar's collect button

        CollActivity.start(main);   // the mine tab's favourites row
        CollActivity coll = FrgPages.open(CollActivity.class);
        ((ViewPager) coll.findViewById(R.id.view_pager)).setCurrentItem(1);   // 音频
        // Gives the newly selected tab's fragment time to attach and load before it is looked up.
        FrgPages.idle(500);
        CollAudioFrg audio = FrgPages.page(coll, CollAudioFrg.class);
        assertEquals(1, audio.getItemCount());

        // Edit mode is turned on first; select-all and delete follow in that order, so the delete
        // acts on every row.
        coll.findViewById(R.id.tv_edit).performClick();
        coll.findViewById(R.id.tv_all).performClick();
        coll.findViewById(R.id.tv_del).performClick();
        FrgPages.idle(500);
        assertEquals(0, audio.getItemCount());
        // Checks the collection store itself, not just the list that is shown.
        assertFalse(CacheKeyHelper.getInstance().isCollected(album));
    }
}
