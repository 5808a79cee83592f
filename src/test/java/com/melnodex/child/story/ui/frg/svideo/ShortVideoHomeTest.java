/*
 * Checks both ways to the short-video home against the content server: opening a home feed item of
 * method 21, and choosing a tab in the main screen's second tab. Each test polls through waitFor
 * until the SVideoHomeFrg exists and its text shows the tag followed by the separator. The first
 * test then reads the first CommonBean out of the adapter of a child UserVideoListFrg.
 */
package com.melnodex.child.story.ui.frg.svideo;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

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


/** The short-video home, opened or as a tab of the video tab: its tags from the server as tabs, the first tab's short videos listed. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoHomeTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs before any test builds the app, so the app reads the server's host.
        FrgPages.startServer();
    }

    @Test
    public void tagsBecomeTabsAndTheTabListsItsVideos() {
        MainActivity main = FrgPages.startMain();
        CommonBean feed = new CommonBean();
        // method 21 together with the waterfall home style marks the item as the short-video kind.
        feed.method = 21;
        feed.homeStyle = HomeStyle.WATERFALLS_FLOW.getValue();
        feed.title = "短视频";
        FeedItemActions.openItem(main, feed, "home", 0);   // a home feed item of the short-video kind
        FrgPages.idle(500);
        // the opened page (the video tab holds a short-video home of its own)
        SVideoHomeFrg home = FrgPages.waitFor(() -> (SVideoHomeFrg) main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout));
        // Returns null until the tag's text appears, which keeps waitFor polling while the tags
        // load.
        String shown = FrgPages.waitFor(() -> {
            String t = FrgPages.texts(home.getView());
            return t.contains("宝宝秀") ? t : null;
        });
        assertEquals(true, shown.contains("宝宝秀|"));   // the tag 宝宝秀 is the one tab
        // The cached and then the server's tags each build the tab pages anew: read the page that is there.
        CommonBean first = FrgPages.waitFor(() -> home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserVideoListFrg && f.getView() != null)
                .map(f -> firstVideo((AdapterIds<?, ?>) ((RecyclerView) f.getView().findViewById(R.id.recycler)).getAdapter()))
                .filter(video -> video != null).findFirst().orElse(null));
        assertEquals("宝宝拍手", first.title);
    }

    @Test
    public void theShortVideoTabOfTheVideoTabShowsItsTags() {
        MainActivity main = FrgPages.startMain();   // the tab (method 21, viewstyle 3) is built at start
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(1).performClick();
        FrgPages.tap(main, "小视频");
        SVideoHomeFrg home = FrgPages.waitFor(() -> FrgPages.page(main, SVideoHomeFrg.class));
        FrgPages.waitFor(() -> FrgPages.texts(home.getView()).contains("宝宝秀|") ? home : null);   // its tag, 宝宝秀
    }

    /**
     * Skips items that are not CommonBean and returns null when there are none, so the caller's
     * wait keeps retrying.
     */
    private static CommonBean firstVideo(AdapterIds<?, ?> adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof CommonBean) {
                return (CommonBean) adapter.getItem(i);
            }
        }
        return null;
    }
}
