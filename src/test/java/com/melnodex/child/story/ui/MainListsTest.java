/*
 * Drives the main screen's tabs and the pages they open in Robolectric against the local content
 * server. The tests check that lists show the server's content and that taps open the right page
 * or start playback. Pages are located with find, a depth-first walk through fragment managers for
 * the first added fragment of a class that has a view. rows waits for a page's list to fill, and
 * cell finds a header cell by its text. Waits poll through Screens.waitFor with lambdas that
 * return null until ready. After each test the player is stopped and the main screen closed.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.CollectRecord;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.event.BeanEvent;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayTestEnv;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.frg.AudioHomeFrg;
import com.melnodex.child.story.ui.frg.AudioSetFrg;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.frg.FeedbackFrg;
import com.melnodex.child.story.ui.frg.SetHomeFrg;
import com.melnodex.child.story.ui.frg.SkillHomeFrg;
import com.melnodex.child.story.ui.frg.CartoonStarFrg;
import com.melnodex.child.story.ui.frg.rv.CartoonCategoryFrgN;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.StoryHomeFrg;
import com.melnodex.child.story.ui.frg.StudyHomeFrgN;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;
import com.melnodex.child.story.ui.frg.video.VideoItemFrg;
import com.melnodex.child.story.ui.util.ShortcutInitializer;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's tabs: the listen tab's tapped row is what plays; the study tab, the skill page
 * and the cartoon star tab list what the server has, and so do the pages its song page's header
 * items open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainListsTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @After
    public void stopPlaying() {
        MainPlayController.getInstance().stop();   // as the app's stop action: no player outlives the test
        Screens.closeMain();
    }

    @Test
    public void aTappedRowOfTheListenTabIsPlayed() {
        MainActivity main = Screens.startMain();
        main.switchTab(2);
        // find returns null until the fragment exists and has its view, so this waits for the
        // tab's page to be built.
        AudioHomeFrg songs = (AudioHomeFrg) Screens.waitFor(() -> find(main.getSupportFragmentManager(), AudioHomeFrg.class));
        ListView list = (ListView) songs.getView().findViewById(R.id.content_lv);
        // Needs more items than the headers plus one, so the second data row exists before it is
        // tapped.
        Screens.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + 1 ? list : null);

        // The list's second row (after its header rows): 儿歌's second song in stubs/server/content.json.
        int row = list.getHeaderViewsCount() + 1;
        // Position and id go in as the list would report them. With two header views, for example,
        // row is 3, the second data row, which is why the play index checked below is 1.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        Screens.idle(500);
        assertEquals(1, PlayListManager.getPlayIndex());
        assertEquals(10002, PlayListManager.getPlayList().get(1).resourceId);
        // The tapped row's whole list becomes the play list, not just the one song, so it holds at
        // least the first two songs.
        assertTrue(PlayListManager.getPlayList().size() >= 2);
    }

    @Test
    public void theClassicPageOfTheListenTabListsItsStories() {
        MainActivity main = Screens.startMain();
        main.switchTab(2);
        StoryHomeFrg story = (StoryHomeFrg) Screens.waitFor(() -> find(main.getSupportFragmentManager(), StoryHomeFrg.class));
        ((ViewPager) story.getView().findViewById(R.id.view_pager)).setCurrentItem(3);   // 经典
        Screens.idle(500);
        // The pages of the story pager are child fragments, so they are searched under the story
        // page's own fragment manager.
        ListView list = (ListView) Screens.waitFor(() -> find(story.getChildFragmentManager(), AudioHomeFrg.class)).getView().findViewById(R.id.content_lv);
        Screens.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + 1 ? list : null);
        // The stories of category 6 in stubs/server/content.json.
        assertEquals("龟兔赛跑", ((CommonBean) list.getItemAtPosition(list.getHeaderViewsCount())).title);
    }

    @Test
    public void theListenAndMineTabsShowNoLayoutPlaceholders() {
        MainActivity main = Screens.startMain();
        main.switchTab(2);
        ListView list = (ListView) Screens.waitFor(() -> find(main.getSupportFragmentManager(), AudioHomeFrg.class)).getView().findViewById(R.id.content_lv);
        Screens.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + 1 ? list : null);
        // Both screens' texts are collected before the checks. The listen text is taken while its
        // list is full, and the mine text after switching tabs.
        String listen = FrgPages.texts(main.getWindow().getDecorView());
        main.switchTab(0);   // 我的
        Screens.idle(1000);
        String mine = FrgPages.texts(main.getWindow().getDecorView());
        for (String word : new String[]{"Des", "Dl progress", "Down", "Title", "Left btn", "More", "His", "Cache path subtitle"}) {
            // Each word is wrapped in '|' and a leading '|' is added to the whole text, so only a
            // whole text entry matches, not part of a longer one. The word itself is the failure
            // message.
            assertFalse(word, ("|" + listen + mine).contains("|" + word + "|"));
        }
        assertTrue(mine, mine.contains("|历史|") && mine.contains("|下载|"));
    }

    @Test
    public void theStudyTabShowsTheGamesOfTheServer() {
        MainActivity main = Screens.startMain();
        main.switchTab(3);
        StudyHomeFrgN study = (StudyHomeFrgN) Screens.waitFor(() -> find(main.getSupportFragmentManager(), StudyHomeFrgN.class));
        RecyclerView list = (RecyclerView) study.getView().findViewById(R.id.content_rv);
        List<String> titles = new ArrayList<>();
        Screens.waitFor(() -> {
            // Each poll measures and lays out the list at a fixed 800 by 1600, because a
            // RecyclerView creates its child views only in a layout pass; without it getChildCount
            // stays zero.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 1600);
            // Cleared on every poll so a retry does not append the same titles twice.
            titles.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
            // Stops as soon as two titles are laid out; the exact list is then compared below.
            return titles.size() >= 2 ? titles : null;
        });
        // The games of category 121 in stubs/server/content.json.
        assertEquals(Arrays.asList("数字连连看", "颜色配对"), titles);
    }

    @Test
    public void theSkillPageListsTheAlbumsOfItsCategory() {
        Screens.startMain();
        // Nothing in the app opens this tab page (the 学本领 tab opens CartoonHomeFrgN): it is
        // opened as the app opens its pages, on the 学本领 category of stubs/server/content.json,
        // and marked shown as the tab pager marks the page it shows.
        SkillHomeFrg skill = new SkillHomeFrg();
        // The bundle carries the category's resource id, method and title, which the page reads as
        // its arguments.
        skill.setArguments(new CommonBean.Builder().setResourceId(28).setMethod(21).setTitle("学本领").build().toBundle());
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, skill);
        Screens.idle(500);
        skill.setUserVisibleHint(true);
        ListView list = (ListView) skill.getView().findViewById(R.id.content_lv);
        // A ListView with headers wraps its adapter, and the wrapper counts the headers first, so
        // the first data item sits at the header count.
        int first = list.getHeaderViewsCount();
        Screens.waitFor(() -> list.getAdapter().getCount() > first && list.getAdapter().getItem(first) != null ? list : null);
        // The row view is built straight from the adapter, so the check does not depend on the
        // list's own layout pass.
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("学刷牙", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void theCartoonStarTabListsTheStarsAndATapOpensOne() {
        MainActivity main = Screens.startMain();
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(4).performClick();   // 动画明星
        CartoonStarFrg stars = (CartoonStarFrg) Screens.waitFor(() -> find(main.getSupportFragmentManager(), CartoonStarFrg.class));
        RecyclerView grid = (RecyclerView) stars.getView().findViewById(R.id.recycler);
        // The stars under 49 in stubs/server/content.json, as the grid shows them.
        Screens.waitFor(() -> grid.getChildCount() == 2 ? grid : null);
        assertEquals("跳跳兔", ((TextView) grid.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        assertEquals("乐乐狗", ((TextView) grid.getChildAt(1).findViewById(R.id.item_title)).getText().toString());

        grid.getChildAt(0).performClick();   // the star's page lists its album
        CartoonCategoryFrgN star = (CartoonCategoryFrgN) Screens.waitFor(() -> find(main.getSupportFragmentManager(), CartoonCategoryFrgN.class));
        BaseQuickAdapter<?, ?> albums = (BaseQuickAdapter<?, ?>) ((RecyclerView) star.getView().findViewById(R.id.content_rv)).getAdapter();
        // The adapter's data fills asynchronously; an empty list means the album answer has not
        // arrived yet.
        Screens.waitFor(() -> albums.getData().isEmpty() ? null : albums);
        assertEquals("跳跳兔动画", ((CommonBean) albums.getData().get(0)).title);
    }

    @Test
    public void aStarsCollectionKeepsItsPagesItsDownloadPanelAndItsFavouriteWhenThePageOverItIsClosed() {
        MainActivity main = Screens.startMain();
        VideoCollFrgN coll = openLeLeGouCollection(main);
        // Covering the collection and popping back makes its view be rebuilt. This is the case
        // where its pager, panel and favourite must survive.
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, new Fragment());   // a page over it
        Screens.idle(500);
        FragmentNavigator.popFragment(main);   // and back
        Screens.idle(500);

        View page = coll.getView();
        // One page after the return means the album was not added a second time when the view was
        // rebuilt.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.vp)).getAdapter().getCount());   // its one album, once
        CommonBean album = new CommonBean();
        album.resourceId = 2008;
        // Closing first makes the starting state hidden no matter what the page showed on its
        // return.
        page.findViewById(R.id.iv_close_down).performClick();   // no download panel
        assertEquals(View.INVISIBLE, page.findViewById(R.id.v_container_pdown).getVisibility());
        EventBus.getDefault().post(new BeanEvent(album));   // as the album header's download button posts it
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_container_pdown).getVisibility());
        page.findViewById(R.id.iv_close_down).performClick();
        ImageView fav = page.findViewById(R.id.fav_btn);
        fav.performClick();
        assertTrue(CacheKeyHelper.getInstance().isCollected(album));
        assertEquals(R.drawable.ic_video_coll_fav_checked, shadowOf(fav.getDrawable()).getCreatedFromResId());
        // The second click must undo the first, which leaves no collected album behind for other
        // tests.
        fav.performClick();
        assertFalse(CacheKeyHelper.getInstance().isCollected(album));
    }

    @Test
    public void aStarsCollectionListFilesADownloadedVideoUnderTheCollectionAndItsHeaderFavouritesIt() throws Exception {
        PlayTestEnv.mountCard();   // the download folder's card
        MainActivity main = Screens.startMain();
        VideoCollFrgN coll = openLeLeGouCollection(main);
        VideoItemFrg page = (VideoItemFrg) Screens.waitFor(() -> find(coll.getChildFragmentManager(), VideoItemFrg.class));
        page.getView().findViewById(R.id.btn_refresh).performClick();   // its list shows once refreshed
        RecyclerView videos = (RecyclerView) page.getView().findViewById(R.id.rv);
        // Child 0 is the list's header, so more than one item means at least one video row has
        // arrived.
        Screens.waitFor(() -> videos.getAdapter().getItemCount() > 1 ? videos : null);
        FrgPages.layout(videos);
        for (int i = 0; i < videos.getChildCount(); i++) {
            if (FrgPages.texts(videos.getChildAt(i)).contains("乐乐狗回家")) {
                videos.getChildAt(i).findViewById(R.id.iv_download).performClick();
            }
        }
        // The download icon opens a quality choice as the latest popup. Its first row picks a
        // quality and starts the download.
        PopupWindow qualities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = (RecyclerView) qualities.getContentView().findViewById(R.id.rv);
        FrgPages.layout(rows);
        rows.getChildAt(0).findViewById(R.id.v_container).performClick();
        // Read once, right after the tap. The same list is reused in the finally block to delete
        // exactly these records.
        List<CollectRecord> filed = ContentManager.getInstance().getDownCollDataHelper().getAll();
        try {
            assertEquals(1, filed.size());
            assertEquals("乐乐狗动画", CollectRecord.toCommonBean(filed.get(0)).title);   // the video under its album
            CommonBean got = new CommonBean();
            got.resourceId = 12009;
            // Waits for the download itself to finish, which happens after the collection record
            // is written.
            Screens.waitFor(() -> CacheKeyHelper.getInstance().isDownloaded(got) ? got : null);
            Screens.idle(500);
            FrgPages.layout(videos);
            ImageView done = null;
            for (int i = 0; i < videos.getChildCount(); i++) {
                if (FrgPages.texts(videos.getChildAt(i)).contains("乐乐狗回家")) {
                    done = videos.getChildAt(i).findViewById(R.id.iv_download);
                }
            }
            assertEquals(R.drawable.icon_downloaded_dvideo, shadowOf(done.getDrawable()).getCreatedFromResId());   // its row shows it downloaded
        } finally {
            CommonBean video = new CommonBean();
            video.resourceId = 12009;
            CacheKeyHelper.getInstance().deleteDownload(video);
            for (CollectRecord r : filed) {
                ContentManager.getInstance().getDownCollDataHelper().delete(CollectRecord.toCommonBean(r).resourceId);
            }
            ShortcutInitializer.setDownloadQuality(1);
        }

        CommonBean album = new CommonBean();
        album.resourceId = 2008;
        videos.getChildAt(0).findViewById(R.id.fav_btn).performClick();   // the list's header: 乐乐狗动画
        assertTrue(CacheKeyHelper.getInstance().isCollected(album));
        // Laid out again so the header row shows the favourite state after the click.
        FrgPages.layout(videos);
        ImageView fav = videos.getChildAt(0).findViewById(R.id.fav_btn);
        assertEquals(R.drawable.ic_video_coll_fav_checked, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        // The second click clears the favourite, leaving the album uncollected as before the test.
        assertFalse(CacheKeyHelper.getInstance().isCollected(album));
    }

    /** The collection page that a tap on 乐乐狗's album 乐乐狗动画 opens (a collection's album: catid in stubs/server/content.json). */
    private static VideoCollFrgN openLeLeGouCollection(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(4).performClick();   // 动画明星
        CartoonStarFrg stars = (CartoonStarFrg) Screens.waitFor(() -> find(main.getSupportFragmentManager(), CartoonStarFrg.class));
        RecyclerView grid = (RecyclerView) stars.getView().findViewById(R.id.recycler);
        Screens.waitFor(() -> grid.getChildCount() == 2 ? grid : null);
        grid.getChildAt(1).performClick();   // 乐乐狗
        CartoonCategoryFrgN star = (CartoonCategoryFrgN) Screens.waitFor(() -> find(main.getSupportFragmentManager(), CartoonCategoryFrgN.class));
        RecyclerView albums = (RecyclerView) star.getView().findViewById(R.id.content_rv);
        // The star's album list fills asynchronously; the loop below needs laid-out children to
        // search.
        Screens.waitFor(() -> albums.getChildCount() > 0 ? albums : null);
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (FrgPages.texts(albums.getChildAt(i)).contains("乐乐狗动画")) {
                // The album is opened through its video container, the part of the row that takes
                // the tap.
                albums.getChildAt(i).findViewById(R.id.v_video_container).performClick();
            }
        }
        VideoCollFrgN coll = (VideoCollFrgN) Screens.waitFor(() -> find(main.getSupportFragmentManager(), VideoCollFrgN.class));
        // Lets the collection page settle so callers can use its view right away.
        Screens.idle(500);
        return coll;
    }

    @Test
    public void aSetOnTheSongPagesHeaderListsItsAlbumsAndASongInOnePlays() {
        MainActivity main = Screens.startMain();
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(2).performClick();   // 听
        View songs = Screens.waitFor(() -> find(main.getSupportFragmentManager(), AudioHomeFrg.class)).getView();
        // cell returns null until the header cell with this text exists, so the wait also covers
        // the header loading.
        Screens.waitFor(() -> cell(songs, "儿歌合辑")).performClick();   // 儿歌's set (method 26) in stubs/server/content.json
        ListView sets = rows(main, AudioSetFrg.class);
        assertEquals("拍手儿歌", ((CommonBean) sets.getItemAtPosition(sets.getHeaderViewsCount())).title);
        // Tapping the first set opens its album list, AudioBookListFrg, and its first row is then
        // tapped.
        sets.performItemClick(null, sets.getHeaderViewsCount(), sets.getItemIdAtPosition(sets.getHeaderViewsCount()));
        ListView book = rows(main, AudioBookListFrg.class);
        book.performItemClick(null, book.getHeaderViewsCount(), book.getItemIdAtPosition(book.getHeaderViewsCount()));
        // The test has no assertion after this: the wait for song 10006 actually playing is the
        // check.
        Screens.waitFor(() -> PlayListManager.getPlayingId() == 10006 && PlayListManager.mPlaying ? book : null);
    }

    @Test
    public void aCartoonCategoryOnTheSongPagesHeaderListsItsAlbumsAndATapOpensOne() {
        MainActivity main = Screens.startMain();
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(2).performClick();   // 听
        View songs = Screens.waitFor(() -> find(main.getSupportFragmentManager(), AudioHomeFrg.class)).getView();
        Screens.waitFor(() -> cell(songs, "儿歌动画片")).performClick();   // 儿歌's cartoon category (method 21)
        ListView albums = rows(main, SetHomeFrg.class);
        assertEquals("手指谣动画", ((CommonBean) albums.getItemAtPosition(albums.getHeaderViewsCount())).title);
        albums.performItemClick(null, albums.getHeaderViewsCount(), albums.getItemIdAtPosition(albums.getHeaderViewsCount()));
        Screens.waitFor(() -> find(main.getSupportFragmentManager(), CartoonlistFrgN.class));
    }

    /** The list of the shown page of the class, once it has rows. */
    private static ListView rows(MainActivity main, Class<?> page) {
        ListView list = (ListView) Screens.waitFor(() -> find(main.getSupportFragmentManager(), page)).getView().findViewById(R.id.content_lv);
        // Waits until at least one data row follows the headers.
        return Screens.waitFor(() -> list.getCount() > list.getHeaderViewsCount() ? list : null);
    }

    /** The header cell that reads the text: the view of it that takes a tap (root_layout). */
    private static View cell(View view, String text) {
        // contentEquals compares any CharSequence, so styled text still matches. From a matching
        // TextView the walk climbs parents to the nearest root_layout. If there is none it returns
        // null and the search goes on with the remaining views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (view.getId() != R.id.root_layout && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.getId() == R.id.root_layout ? view : null;
        }
        // A view that is not a ViewGroup ends the loop at once, so leaves without a match return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Fragment find(FragmentManager fm, Class<?> cls) {
        // Depth-first: a fragment is checked, then everything under its child manager, before its
        // next sibling. A match needs a view, so a fragment whose view is gone is passed over.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f;
            }
            // Only added fragments are searched into; null entries in the list are skipped here
            // and never match the check above.
            Fragment inner = f != null && f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void anAlbumPageStillHasTwoTabsWhenThePageOverItIsClosed() {
        MainActivity main = Screens.startMain();
        CommonBean album = new CommonBean();
        album.resourceId = 2002;   // 小熊动画
        CartoonlistFrgN page = new CartoonlistFrgN();
        page.setArguments(album.buildBundle("video_home_rec", 29));   // as the video home's cartoon row opens it
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, page);
        Screens.idle(500);
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, new Fragment());   // a page over it
        Screens.idle(500);
        FragmentNavigator.popFragment(main);   // and back
        Screens.idle(500);
        // Two tabs after the return means the rebuilt view did not add its tabs again.
        assertEquals(2, ((ViewPager) page.getView().findViewById(R.id.vp)).getAdapter().getCount());
    }

    /** A page opened over another covers it: the page under it is not shown until the page over it is closed. */
    @Test
    public void aPageOpenedOverAnotherHidesItUntilItIsClosed() {
        MainActivity main = Screens.startMain();
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {   // the right menu's 意见反馈, then again over it
            main.controller.toggleDrawer();
            Screens.frames(main);
            Screens.click(main.findViewById(R.id.main_right_drawer), R.id.btn_feed_back);
            Screens.frames(main);
            // findFragmentById returns the fragment on top of the child layout, the page just
            // opened.
            pages.add(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout)));
        }
        // A different FeedbackFrg instance shows the second tap opened a new page over the first
        // one.
        assertTrue(pages.get(1) instanceof FeedbackFrg && pages.get(1) != pages.get(0));
        assertTrue(pages.get(1).getView().isShown());
        // isShown is false for the lower page: it stays attached but is hidden while covered.
        assertFalse(pages.get(0).getView().isShown());

        FragmentNavigator.popFragment(main);   // back
        Screens.idle(500);
        // Popping the top page shows the page under it again.
        assertTrue(pages.get(0).getView().isShown());
    }
}
