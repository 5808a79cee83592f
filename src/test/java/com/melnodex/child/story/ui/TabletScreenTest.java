package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlayTestEnv;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.ui.tablet.fragment.DuoModuleFragment;
import com.melnodex.child.story.ui.tablet.navigation.DuoNavigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tablet main screen: its start on a tablet-size screen, the side bar's tabs switch the module page shown. */
@RunWith(RobolectricTestRunner.class)
public class TabletScreenTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @Test
    public void sideBarTabsSwitchThePage() {
        // The cartoon page is the one shown right after start; the hidden check at the end needs
        // this same fragment instance.
        TabletMainActivity tablet = startTablet();
        Fragment cartoon = tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_CARTOON);
        assertNotNull(cartoon);
        assertTrue(cartoon.isVisible());

        ((DuoNavigator) tablet.findViewById(R.id.navigator)).selectTab(1);
        // The clock is run on so that the switch the tab selection starts has happened before the
        // song page is looked up.
        Screens.idle(1000);
        Fragment song = tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_SONG);
        assertNotNull(song);
        assertTrue(song.isVisible());
        // Switching hides the earlier page rather than removing it, so the same cartoon fragment
        // is still found, only hidden.
        assertTrue(cartoon.isHidden());
    }

    /** Once the marker has slid to a tapped tab, the tab shows as selected and the sliding marker is gone. */
    @Test
    public void theSlidingMarkerIsGoneOnceATappedTabIsSelected() {
        TabletMainActivity tablet = startTablet();

        ((ViewGroup) tablet.findViewById(R.id.navigator_tab_container)).getChildAt(2).performClick();
        // The tap on tab view 2, the story tab, slides the marker. 1000 ms lets the slide finish
        // before the marker's visibility is checked.
        Screens.idle(1000);
        assertTrue(tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_STORY).isVisible());
        // The marker is taken to be the first child of navigator_container. A view added before it
        // in the layout would make this check a different view.
        View marker = ((ViewGroup) tablet.findViewById(R.id.navigator_container)).getChildAt(0);
        assertFalse(marker.isShown());
    }

    /**
     * On a tablet-size screen the launcher opens the tablet screen; its pages list the modules and
     * items of the server, and a tapped story plays; a tapped cartoon album lists its videos, a
     * tapped video plays; the search page lists the hot keys, a tapped one its results, and a
     * tapped result plays.
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void onATabletTheLauncherOpensTheTabletScreenWhereTappedStoriesVideosAndSearchResultsPlay() throws Exception {
        MainPlayController bar = PlayTestEnv.bindPlayService();
        // Every media source reports a 2000 ms duration and no preparation delay, so a tapped item
        // reaches a playing state without a real file behind it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        TabletMainActivity tablet = launch();

        // stubs/server/content.json: the cartoon page's module (category 71) and its album, the
        // story page's module (category 61) and its stories
        assertEquals(Arrays.asList("益智动画", "小猪动画"), page(tablet, 0, DuoModuleFragment.TYPE_CARTOON));
        // Tab 2 is the story page. Its titles are the module followed by its stories, as page()
        // joins them.
        assertEquals(Arrays.asList("寓言故事", "龟兔赛跑", "小马过河"), page(tablet, 2, DuoModuleFragment.TYPE_STORY));
        View story = tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_STORY).getView();
        ((RecyclerView) story.findViewById(R.id.module_contain)).getChildAt(1).performClick();
        // 11006 is the id the server's content gives the story at the tapped row.
        PlayTestEnv.waitFor("the tapped story plays", () -> bar.isPlaying() && PlayListManager.getPlayingId() == 11006);
        // Play is stopped here so the story's audio does not carry into the video and search
        // checks.
        PlayTestEnv.stopPlaying();

        // the cartoon page: its album 小猪动画 lists its video, which plays in the video player
        ((DuoNavigator) tablet.findViewById(R.id.navigator)).selectTab(0);
        View cartoon = tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_CARTOON).getView();
        RecyclerView albums = cartoon.findViewById(R.id.module_contain);
        shown(albums); // laid out again as shown
        albums.getChildAt(0).performClick();
        RecyclerView videos = cartoon.findViewById(R.id.more_video_list);
        assertEquals(Arrays.asList("小猪盖房子"), shown(videos));
        videos.getChildAt(0).performClick();
        // The video player screen is only checked as started, not built; the player's current
        // resource is what shows the tapped video.
        assertNotNull(Screens.nextStarted(PlayActivity.class));
        // 12007 is the id of 小猪盖房子 in the server's content.
        assertEquals(12007, PlayerLocator.getPlayer().getCurrent().resourceId);

        // the search page: the hot keys; 小星星's results (songs, then videos); a tapped song plays
        ((DuoNavigator) tablet.findViewById(R.id.navigator)).selectTab(4);
        // A short idle is enough here because shown() below keeps waiting until the hot keys have
        // rows.
        Screens.idle(100);
        View search = tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_SEARCH).getView();
        RecyclerView keys = search.findViewById(R.id.module_recycler_view);
        assertEquals(Arrays.asList("小星星", "小熊", "故事"), shown(keys));
        keys.getChildAt(0).performClick();
        RecyclerView found = search.findViewById(R.id.module_contain);
        assertEquals(Arrays.asList("小星星", "我唱小星星", "小星星动画"), shown(found));
        found.getChildAt(1).performClick(); // after the header row
        // 10001 is the song behind the first result row after the header.
        PlayTestEnv.waitFor("the tapped result plays", () -> bar.isPlaying() && PlayListManager.getPlayingId() == 10001);
        PlayTestEnv.stopPlaying();
    }

    /**
     * A module collected on the story page is listed by the side bar's 我的 tab after the mine
     * tab's rows (its works row left out); tapped, it shows its items; its collect button takes
     * it out again and the list is rebuilt.
     */
    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void theMineTabListsItsRowsAndTheFavouritesWhoseItemsShow() throws Exception {
        PlayTestEnv.bindPlayService();
        TabletMainActivity tablet = launch();
        // The story page is opened first, so that the collect button tapped next belongs to 寓言故事.
        assertEquals(Arrays.asList("寓言故事", "龟兔赛跑", "小马过河"), page(tablet, 2, DuoModuleFragment.TYPE_STORY));
        tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_STORY).getView()
                .findViewById(R.id.title_layout_collect).performClick();

        ((ViewGroup) tablet.findViewById(R.id.navigator_tab_container)).getChildAt(3).performClick();   // 我的
        Screens.idle(500);
        View mine = tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_MINE).getView();
        RecyclerView rows = mine.findViewById(R.id.module_recycler_view);
        // The mine tab's own rows come first and the collected module last.
        assertEquals(Arrays.asList("我已购的", "我喜欢的", "我关注的", "我收藏的", "寓言故事"), shown(rows));

        // Position 4 is the collected module, after the four fixed rows.
        rows.getChildAt(4).performClick();
        assertEquals(Arrays.asList("龟兔赛跑", "小马过河"), shown((RecyclerView) mine.findViewById(R.id.module_contain)));

        // This collect button belongs to the mine page and is shown for the opened favourite;
        // tapping it takes 寓言故事 out.
        mine.findViewById(R.id.title_layout_collect).performClick();
        Screens.idle(500);
        // titles() is used rather than shown(), since the list has rows either way and waiting for
        // rows would not wait for the rebuild. The 500 ms idle above must cover it.
        assertEquals(Arrays.asList("我已购的", "我喜欢的", "我关注的", "我收藏的"), titles(rows));
    }

    /** The tablet screen opened directly, its play service bound as Android would bind it. */
    private static TabletMainActivity startTablet() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not run a real service on bind. Mapping the component to PlayService's
        // own binder lets the activity's bindService connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(new Intent(app, PlayService.class)));
        TabletMainActivity tablet = Robolectric.buildActivity(TabletMainActivity.class).setup().get();
        Screens.idle(1000);
        return tablet;
    }

    /** A fresh start from the launcher (an earlier test's splash ran already): the tablet screen it opens. */
    private static TabletMainActivity launch() throws Exception {
        // mainLaunched is static and outlives a single test. It is reset so this launch behaves as
        // a fresh start of the process.
        Field launched = SplashWithAdActivity.class.getDeclaredField("mainLaunched");
        launched.setAccessible(true);
        launched.set(null, false);
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent decides which activity starts, as on a device. Only with a
        // tablet-size config does it lead to the tablet screen checked below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Screens.idle(2000);
        Intent next = Screens.nextStarted(TabletMainActivity.class);
        assertNotNull(next);
        return Robolectric.buildActivity(TabletMainActivity.class, next).setup().get();
    }

    /** The list's titles, once it has rows. */
    private static List<String> shown(RecyclerView list) {
        return Screens.waitFor(() -> {
            List<String> titles = titles(list);
            // The result is null while the list has no text rows, so the wait goes on.
            return titles.isEmpty() ? null : titles;
        });
    }

    /** Selects the side bar's tab; once its page has the server's lists, their titles: modules, then items. */
    private static List<String> page(TabletMainActivity tablet, int tab, String tag) {
        ((DuoNavigator) tablet.findViewById(R.id.navigator)).selectTab(tab);
        Screens.idle(100);
        return Screens.waitFor(() -> {
            View page = tablet.getSupportFragmentManager().findFragmentByTag(tag).getView();
            List<String> titles = titles((RecyclerView) page.findViewById(R.id.module_recycler_view));
            List<String> items = titles((RecyclerView) page.findViewById(R.id.module_contain));
            // titles() returns a fresh list each call, so adding the items to it changes no list
            // shown.
            titles.addAll(items);
            // The page is done only once the items list has rows. The module list may fill first,
            // and returning then would miss the items.
            return items.isEmpty() ? null : titles;
        });
    }

    private static List<String> titles(RecyclerView list) {
        // Measured and laid out by hand at 800 x 1600 so the RecyclerView creates its row views.
        // Without a layout pass getChildCount stays 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so rows below 1600 px are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) { // a header row is none
                titles.add(((TextView) list.getChildAt(i)).getText().toString());
            }
        }
        return titles;
    }
}
