/*
 * Exercises the main screen's right menu and settings pages. It covers night mode with its saved
 * preference and dimming overlay, the arithmetic parent check guarding the video time page, and
 * the about, feedback, privacy and download folder rows. It also covers a second start of the main
 * screen. Each test starts the main screen through Screens.startMain and destroys it afterwards.
 * Drawer and page changes are followed by Screens.frames so slides and fragment transitions finish
 * before the checks.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.vtime.MenuVideoTimeFragment;

import android.widget.ListView;

import com.melnodex.child.story.ui.frg.AboutFragment;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.event.ConfigUpdatedEvent;
import org.greenrobot.eventbus.EventBus;
import com.melnodex.child.story.ui.frg.DlPathFragment;
import com.melnodex.child.story.ui.frg.FeedbackFrg;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayTestEnv;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import android.webkit.WebView;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lib.common.base.util.Prefs;


/**
 * The right menu: night mode, the parent check before the video time page, the settings page's
 * about, feedback, privacy and download folder rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @After
    public void close() {
        // Each test builds its own main screen, so the previous one is destroyed here.
        Screens.closeMain();
    }

    @Test
    public void nightModeSwitchIsSavedAndDimsTheScreen() {
        MainActivity main = Screens.startMain();
        View menu = main.findViewById(R.id.main_right_drawer);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The dimming overlay is taken as the decor view's last child. It starts hidden while
        // night mode is off.
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.GONE, overlay.getVisibility());

        Screens.click(menu, R.id.btn_night_mode);
        assertTrue(((ToggleButton) menu.findViewById(R.id.night_mode_tbtn)).isChecked());
        assertTrue(Prefs.getBoolean("sp_night_model", false));
        assertEquals(View.VISIBLE, overlay.getVisibility());

        Screens.click(menu, R.id.btn_night_mode);
        // The default passed is true, so this passes only if the second tap actually stored false.
        assertFalse(Prefs.getBoolean("sp_night_model", true));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void parentCheckOpensVideoTimeOnlyAfterTheRightAnswer() {
        MainActivity main = Screens.startMain();
        // The drawer's slide advances only when the window is drawn, so frames follows the toggle
        // before any drawer button is tapped.
        main.controller.toggleDrawer();
        Screens.frames(main);
        Screens.click(main.findViewById(R.id.main_right_drawer), R.id.btn_video_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        int product = Screens.parentProduct(dialog);
        // Worked example: a product of 42 gives a tens digit of 4, so 5 is pressed. Products from
        // 90 to 99 wrap to 0.
        Screens.pressDigit(dialog, (product / 10 + 1) % 10);   // a wrong tens digit: a new question, nothing opens
        assertEquals("", ((TextView) dialog.findViewById(R.id.tv_answer)).getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(videoTimePage(main));

        // The wrong digit brought a new question, so the product is read afresh.
        product = Screens.parentProduct(dialog);
        Screens.pressDigit(dialog, product / 10);
        Screens.pressDigit(dialog, product % 10);
        Screens.frames(main);
        assertFalse(dialog.isShowing());
        assertNotNull(videoTimePage(main));
    }

    @Test
    public void settingsRowsOpenTheirPagesAndDownloadsGoToTheChosenFolder() throws Exception {
        // The card is mounted before settings open, so the download folder page can list the
        // card's root.
        PlayTestEnv.mountCard();
        MainActivity main = openSettings();
        View screen = main.getWindow().getDecorView();
        Screens.click(screen, R.id.menu_about);
        Screens.frames(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout) instanceof AboutFragment);
        // Back pops each settings page, so the next row is tapped from the settings page again.
        main.onBackPressed();
        Screens.frames(main);

        Screens.click(screen, R.id.menu_feedback);   // where the about page sends users for feedback
        assertNotNull(MainListsTest.find(main.getSupportFragmentManager(), FeedbackFrg.class));
        main.onBackPressed();
        Screens.frames(main);

        Screens.click(screen, R.id.menu_private_policy);
        Screens.frames(main);
        // The privacy row loads its page into a WebView. The check uses the last URL that
        // Robolectric's WebView shadow recorded.
        assertEquals(BabyApi.privacyArUrl(), shadowOf((WebView) main.findViewById(R.id.tao_web)).getLastLoadedUrl());
        main.onBackPressed();
        Screens.frames(main);

        Screens.click(screen, R.id.menu_download_dir_layout);
        Screens.frames(main);
        ListView folders = (ListView) main.findViewById(R.id.content_lv);
        assertNotNull("the download folder page lists the folders", folders);
        // With one header view, the card's root is at list position 2.
        int card = folders.getHeaderViewsCount() + 1;   // the card's root, listed after the current folder
        // The canonical path is what the folder row is compared against after the choice is
        // confirmed.
        String chosen = new File((String) folders.getItemAtPosition(card)).getCanonicalPath();
        // Clicks the row as the list would, with no view, the card's position and an id of 0.
        folders.performItemClick(null, card, 0);
        Screens.frames(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("DlPathFragment") instanceof DlPathFragment);
        Screens.click(screen, R.id.menu_dir_sure_btn);
        Screens.frames(main);
        main.onBackPressed();
        Screens.frames(main);
        // After confirming and going back, the settings row shows the folder just chosen.
        assertEquals(chosen, ((TextView) main.findViewById(R.id.menu_download_dir)).getText().toString());

        CommonBean song = new CommonBean.Builder().setResourceId(10004).setTitle("ABC Song").setMethod(4).build();
        // Screens set story.def.ip1 to the content server's host, so the song downloads from that
        // server.
        song.setUrl(System.getProperty("story.def.ip1") + "/res/audio/10004.wav");
        CacheKeyHelper.getInstance().startDownload(main, song, null);   // a song's download button
        // The local path is already set once the download starts, and its folder is the chosen
        // one.
        assertEquals(chosen, new File(song.localPath).getParent());
        // The file exists only after the download completes; it is polled for up to 15 s.
        Screens.waitFor(() -> new File(song.localPath).exists() ? song : null);
    }

    @Test
    public void aSecondStartOpensOnTheTabsAndTheMineTabStillOpensSettings() {
        Screens.startMain().onBackPressed();   // back on the main screen leaves it
        Screens.closeMain();
        // The config answer of the app's start fetch (sticky) reaches every later main screen.
        Screens.waitFor(() -> EventBus.getDefault().getStickyEvent(ConfigUpdatedEvent.class));

        MainActivity main = Screens.startMain();
        // On this second start nothing is placed in the child page container, while the tab
        // content container holds its fragment.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent));

        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();   // the 我的 tab
        Screens.idle(500);
        Screens.click(main.getWindow().getDecorView(), R.id.setting_layout);
        Screens.frames(main);
        // The mine tab's settings row opens the right drawer rather than a page.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        Screens.click(main.findViewById(R.id.main_right_drawer), R.id.btn_go_setting);
        Screens.frames(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout) instanceof MenuFragment);
    }

    /**
     * Opens the right drawer and taps its settings button, leaving the settings page in the child
     * page container.
     */
    private static MainActivity openSettings() {
        MainActivity main = Screens.startMain();
        main.controller.toggleDrawer();
        Screens.frames(main);
        Screens.click(main.findViewById(R.id.main_right_drawer), R.id.btn_go_setting);
        Screens.frames(main);
        return main;
    }

    /**
     * Returns null when no video time fragment is among the manager's fragments, so one helper
     * serves both the absent and present checks.
     */
    private static Object videoTimePage(MainActivity main) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuVideoTimeFragment) {
                return f;
            }
        }
        return null;
    }
}
