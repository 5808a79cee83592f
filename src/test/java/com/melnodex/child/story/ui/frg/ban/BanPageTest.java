/*
 * Tests that a video added to the block list shows on the block list screen and is taken off by
 * unblocking. The video is added through the content manager's ban helper, and the screen is
 * opened from the intent BanActivity.start records. The pager is moved to its second tab, the
 * single-video fragment must show one item, and the stored ids must hold 12003. Edit, select-all
 * and delete are then tapped, after which both the fragment and the stored ids must be empty.
 */
package com.melnodex.child.story.ui.frg.ban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.ui.activity.BanActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.FrgPages;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video blocked from the player shows on the block list, and unblocking takes it off. */
@RunWith(RobolectricTestRunner.class)
public class BanPageTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void blockedVideoIsListedAndUnblocked() {
        MainActivity main = FrgPages.startMain();
        CommonBean video = new CommonBean();
        video.resourceId = 12003;
        video.method = 16;
        video.title = "小熊过河";
        // The video is added before the screen opens, so the screen has it to list when it is
        // created.
        ContentManager.getInstance().getBanDataHelper().addBan(video);   // the player's remove button

        BanActivity.start(main);   // the right menu's block list row
        // BanActivity.start only records an intent; open builds the activity from it and idles a
        // second.
        BanActivity ban = FrgPages.open(BanActivity.class);
        ((ViewPager) ban.findViewById(R.id.view_pager)).setCurrentItem(1);   // 视频
        FrgPages.idle(500);
        // VideoBanFrg is matched twice here; the instance whose PARAM_IS_COLL argument is false is
        // the one tested. findFirst().get() throws if there is none.
        VideoBanFrg videos = (VideoBanFrg) ban.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoBanFrg && !f.getArguments().getBoolean(VideoBanFrg.PARAM_IS_COLL))
                .findFirst().get();
        assertEquals(1, videos.getItemCount());
        // The stored ids are checked as well as the list, so both the page and the data are
        // covered.
        assertTrue(ContentManager.getInstance().getBanDataHelper().getBannedIds().contains(12003));

        // Taps in the order a user takes them: edit mode, then select all, then delete.
        ban.findViewById(R.id.tv_edit).performClick();
        ban.findViewById(R.id.tv_all).performClick();
        ban.findViewById(R.id.tv_del).performClick();
        FrgPages.idle(500);
        assertEquals(0, videos.getItemCount());
        assertTrue(ContentManager.getInstance().getBanDataHelper().getBannedIds().isEmpty());
    }
}
