/*
 * Exercises the lists kept in ContentManager's database: collections made through CacheKeyHelper,
 * per-user video favourites, play history and the block list. Before each test, reflection clears
 * ContentManager's cached helper fields so that the getters rebuild them against the database of
 * the current application. The first test also re-runs init and clears the helpers again partway
 * through, so its reads come from the database rather than from memory. PlayListManager is reset
 * after each test so that no current play carries over into the next.
 */
package com.melnodex.child.story.dbcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.FavoriteItem;
import com.melnodex.child.story.collect.PlayHistory;
import com.melnodex.child.story.data.BeanItem;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.Gender;
import com.melnodex.child.story.data.user.LoginPlatform;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.playlist.Playlist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Collections, favourites, play history and the block list, kept in the greenDAO database of ContentManager. */
@RunWith(RobolectricTestRunner.class)
public class StoredListsTest {
    /**
     * Robolectric gives each test its own application, and per the note below, its onCreate opens
     * that test's database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** App.onCreate opened this test's database; helpers built in earlier tests must follow it, as in a new process. */
    @Before
    public void helpersFollowThisDatabase() throws Exception {
        // Every declared field whose name ends in Helper is set to null so that its getter builds
        // a new one. Fields whose names start with userFav are skipped and keep their current
        // value.
        for (Field f : ContentManager.class.getDeclaredFields()) {
            if (f.getName().endsWith("Helper") && !f.getName().startsWith("userFav")) {
                // Lifts the access checks so that non-public fields can be written.
                f.setAccessible(true);
                f.set(ContentManager.getInstance(), null);
            }
        }
    }

    @After
    public void noCurrentPlay() {
        PlayListManager.reset();
    }

    @Test
    public void collectionFavouriteAndHistoryAreReadBackAfterReopen() throws Exception {
        CommonBean album = bean(1001, "小星星合集");
        album.method = 1;
        CacheKeyHelper.getInstance().addCollect(app, album);
        // Stores one video, 20001, as the favourites of user 7; containsVid reads it back after
        // the reopen.
        ContentManager.getInstance().getUserFavVideoSheetHelper().replaceBeans(7, Arrays.asList(bean(20001, "小熊")));
        // As PlayerListener records the album being played when a track starts.
        PlayListManager.setCurBean(album);
        // The history is given both the album and a track, and after the reopen its single row
        // carries the album's id 1001 and the album's title, not the track's.
        ContentManager.getInstance().getDownDataHelper().recordCurrentPlay(album, bean(10001, "小星星"));

        // Re-running init and then nulling the helpers again means every read below goes through
        // newly built helpers.
        ContentManager.getInstance().init(app);
        helpersFollowThisDatabase();

        // isCollected finds the album by id alone: this bean has only resourceId 1001 and an empty
        // title.
        assertTrue(CacheKeyHelper.getInstance().isCollected(bean(1001, "")));
        List<FavoriteItem> audioColl = ContentManager.getInstance().getCollDataHelper()
                .getCollectsByType(CollDataHelper.COLL_COLL_OTHER);
        assertEquals(1, audioColl.size());
        assertEquals(1001, FavoriteItem.toBean(audioColl.get(0)).resourceId);
        assertTrue(ContentManager.getInstance().getUserFavVideoSheetHelper().containsVid(7, 20001));
        FilterableList<CommonBean> history = HistoryCache.toCommonBeans(
                ContentManager.getInstance().getDownDataHelper().getRecent(10));
        assertEquals(1, history.size());
        assertEquals(1001, history.get(0).resourceId);
        assertEquals("小星星合集", history.get(0).title);
    }

    @Test
    public void blockedIdsAreFilteredFromAList() {
        BanDataHelper bans = ContentManager.getInstance().getBanDataHelper();
        bans.addBan(bean(20002, "不看这个"));
        bans.addBan(bean(20003, "这个也不看"));
        List<CommonBean> list = new ArrayList<>(Arrays.asList(bean(20001, "a"), bean(20002, "b"), bean(20003, "c"), bean(20004, "d")));

        // Edits the list in place and keeps the unbanned items in order: 20001, 20002, 20003,
        // 20004 becomes 20001, 20004.
        bans.filterBanned(list);

        assertEquals(2, list.size());
        assertEquals(20001, list.get(0).resourceId);
        assertEquals(20004, list.get(1).resourceId);
        // The bean passed here has a different title from the stored ban, yet 20002 is removed, so
        // removal goes by id.
        bans.removeBans(Arrays.asList(bean(20002, "b")));
        assertFalse(bans.getBannedIds().contains(20002));
        // As the video player blocks the current video (method 16): the block-list screen of videos finds it.
        CommonBean video = bean(20005, "视频");
        video.method = 16;
        bans.addBan(video);
        // The first row returned for false holds the banned video, and its getType yields the id
        // 20005.
        assertEquals(20005, bans.getBansByRequestType(false).get(0).getType());
    }

    @Test
    public void removedCollectionIsNoLongerCollected() {
        CommonBean album = bean(1002, "ABC Songs");
        album.method = 1;
        CacheKeyHelper.getInstance().addCollect(app, album);
        // Removing right after adding clears both the collected flag and every row that
        // getAllCollects returns.
        CacheKeyHelper.getInstance().removeCollect(album);
        assertFalse(CacheKeyHelper.getInstance().isCollected(bean(1002, "")));
        assertTrue(ContentManager.getInstance().getCollDataHelper().getAllCollects().isEmpty());
    }

    @Test
    public void eachSingleVideoOfTheHistoryFindsItsPlaylist() {
        HistoryCache history = ContentManager.getInstance().getDownDataHelper();
        // As the video player records a video played on its own (no episode of its own): type 11.
        history.recordBeanWithFallback(new CommonBean(), bean(30001, "小猪"));
        history.recordBeanWithFallback(new CommonBean(), bean(30002, "小狗"));
        HashMap<Integer, Playlist> playlists = new HashMap<>();
        // Builds one row per recorded video and fills the map given to it, keyed by resource id.
        FilterableList<BeanItem> rows = PlayHistory.toPlayItems(history.getAll(), playlists);

        assertEquals(2, rows.size());
        for (BeanItem row : rows) { // as VideoHisFrg finds the playlist of a tapped row
            Playlist playlist = playlists.get(row.getBean().resourceId);
            assertNotNull(row.getBean().title, playlist);
            // Each row's playlist has that row's video as its current item; the title is the
            // failure message.
            assertEquals(row.getBean().title, row.getBean().resourceId, playlist.getCurrent().resourceId);
        }
    }

    @Test
    public void theSavedUserReadBackAtStartKeepsItsFavouritesAndPlatform() {
        ContentManager.getInstance().getUserFavVideoSheetHelper().replaceBeans(8, Arrays.asList(bean(20006, "小熊")));
        // A user with id 8, the same id whose favourites were just stored, logged in through
        // LoginPlatform.PHONE.
        DuoUser saved = new DuoUser(8, "", "", "豆豆", LoginPlatform.PHONE, Gender.MALE, "", false, false);

        // The round trip through toString and fromJsonString must keep the platform, and the
        // favourites are still found under id 8.
        DuoUser user = DuoUser.fromJsonString(saved.toString()); // as UserManager reads key_cur_user at start

        assertTrue(ContentManager.getInstance().getUserFavVideoSheetHelper().containsVid(8, 20006));
        assertEquals(LoginPlatform.PHONE, user.getPlatform());
    }

    private static CommonBean bean(int id, String title) {
        CommonBean b = new CommonBean();
        b.resourceId = id;
        b.title = title;
        return b;
    }
}
