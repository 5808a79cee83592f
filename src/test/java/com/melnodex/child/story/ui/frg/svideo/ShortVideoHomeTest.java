package com.melnodex.child.story.ui.frg.svideo;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.HomeStyle;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.adapter.AdapterIds;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.UserVideoListFrg;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The short-video home: its tags from the server as tabs, the first tab's short videos listed. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoHomeTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void tagsBecomeTabsAndTheTabListsItsVideos() {
        MainActivity main = FrgPages.startMain();
        CommonBean feed = new CommonBean();
        feed.method = 21;
        feed.homeStyle = HomeStyle.WATERFALLS_FLOW.getValue();
        feed.title = "短视频";
        FeedItemActions.openItem(main, feed, "home", 0);   // a home feed item of the short-video kind
        FrgPages.idle(500);
        SVideoHomeFrg home = FrgPages.waitFor(() -> FrgPages.page(main, SVideoHomeFrg.class));
        UserVideoListFrg tab = FrgPages.waitFor(() -> FrgPages.page(main, UserVideoListFrg.class));
        String shown = FrgPages.waitFor(() -> {
            String t = FrgPages.texts(home.getView());
            return t.contains("宝宝秀") ? t : null;
        });
        assertEquals(true, shown.contains("宝宝秀|"));   // the tag 宝宝秀 is the one tab
        AdapterIds<?, ?> videos = (AdapterIds<?, ?>) ((RecyclerView) tab.getView().findViewById(R.id.recycler)).getAdapter();
        FrgPages.waitFor(() -> firstVideo(videos));
        assertEquals("宝宝拍手", firstVideo(videos).title);
    }

    private static CommonBean firstVideo(AdapterIds<?, ?> adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof CommonBean) {
                return (CommonBean) adapter.getItem(i);
            }
        }
        return null;
    }
}
