/*
 * Exercises the PlayerManager singleton through its playlist. Items are bare CommonBeans carrying
 * only a resourceId; a list and a start index are set, and the play mode is switched between
 * next() and previous() calls to check which item each one yields. Two tests call the launch
 * methods against a throwaway Robolectric activity, then read back the toast and the activities
 * that were started. The singleton keeps its play mode from one test to the next, so every test
 * ends by putting it back to CIRCLE.
 */
package com.melnodex.child.story.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.media.playlist.PlayMode;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.ui.activity.VideoViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The video player's list (PlayerManager): which item comes next in each play mode, and an empty list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    @After
    public void restoreMode() {
        PlayerManager.getInstance().setPlayMode(PlayMode.CIRCLE);
    }

    @Test
    public void thePlayModeChoosesTheNextVideo() {
        PlayerManager player = PlayerManager.getInstance();
        player.setPlaylist(bean(2001), videos(12001, 12002), 1);
        // The list starts at index 1, the last of two items, so ORDER's next() goes past the end
        // and lands on 12001; the getCurrentId check at the end shows that the current item moved
        // there too.
        player.setPlayMode(PlayMode.ORDER);
        assertEquals(12001, player.getPlaylist().next().resourceId); // past the end: the first again
        // SINGLE repeats the current item, which is now 12001, so next() returns that same id
        // again.
        player.setPlayMode(PlayMode.SINGLE);
        assertEquals(12001, player.getPlaylist().next().resourceId);
        assertNull(player.getPlaylist().previous()); // nothing before the first
        assertEquals(12001, player.getCurrentId());
    }

    @Test
    public void anEmptyListPlaysNothing() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // playList reports false for an empty list.
        assertFalse(PlayerManager.getInstance().playList(screen, bean(2001), new FilterableList<CommonBean>(), 0));
        // The looper is idled so that posted work runs before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂时无法播放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Builds a list in the order of the ids given, with one bare bean per id.
     */
    private static FilterableList<CommonBean> videos(int... ids) {
        FilterableList<CommonBean> list = new FilterableList<>();
        for (int id : ids) {
            list.add(bean(id));
        }
        return list;
    }

    private static CommonBean bean(int id) {
        CommonBean bean = new CommonBean();
        bean.resourceId = id;
        return bean;
    }

    @Test
    public void aRecentType103ListOpensOnlyTheVideoViewScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CommonBean parent = bean(2001);
        // The parent bean's method value is the only thing that makes this a type 103 list.
        parent.method = 103;
        assertTrue(PlayerManager.getInstance().openPlayer(screen, new Playlist(parent, videos(12001), 0)));
        // The first started intent must be the VideoViewActivity; the second read returns null,
        // which shows no other screen followed it.
        assertEquals(VideoViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
