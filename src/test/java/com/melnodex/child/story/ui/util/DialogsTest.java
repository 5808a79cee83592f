/*
 * Checks three dialogs against the test server that PlayTestEnv starts once before the class and
 * that is stopped after it: the birthday dialog reached through the header's child popup, the
 * quality window opened from a video row's download button, and the VIP album dialog that leads to
 * PayActivity. Each test begins with startMain. openAlbum and listed are shared helpers: one opens
 * an album with a chosen method value, the other waits until a list shows the expected number of
 * rows. The quality test puts the download quality back to 1 and pauses the download it started,
 * in a finally block.
 */
package com.melnodex.child.story.ui.util;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static com.melnodex.child.story.ui.adapter.ListTapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.CacheKeyHelper;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PayActivity;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.util.child.ChildGrade;
import com.melnodex.child.story.ui.util.child.GradePopup;
import com.melnodex.child.story.ui.view.dialog.VipAlbumBuyDialog;
import com.melnodex.child.story.data.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dialogs a person meets on the main screen and the album pages: birthday, quality, VIP album. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Takes the album bean from album(id), overrides its method field and opens it through
     * FeedItemActions as a feed tap would. The tests pass 15 for album 2001 and 1 for album 1001.
     */
    private static MainActivity openAlbum(int id, int method) throws Exception {
        MainActivity main = startMain();
        CommonBean album = album(id);
        album.method = method;
        FeedItemActions.openItem(main, album, "test", 0);
        return main;
    }

    private static RecyclerView listed(MainActivity main, int listId, int count) throws InterruptedException {
        // A one-element array lets the lambda keep the list it found, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // The list is looked up again inside app_child_layout on every poll. It is accepted only
        // once its adapter reports exactly count items, so the rows exist before a test taps them.
        await("the page lists its items", () -> (list[0] = main.findViewById(R.id.app_child_layout).findViewById(listId)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count);
        return list[0];
    }

    @Test
    public void theBirthdayDialogAddsAChildFromTheHeader() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tv_grade_age).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup itself is the failure message, so a wrong or missing window is named in the
        // report.
        assertTrue(String.valueOf(popup), popup instanceof GradePopup && popup.isShowing());
        RecyclerView children = popup.getContentView().findViewById(R.id.rv);
        row(children, 0).findViewById(R.id.v_container).performClick(); // 添加
        Dialog birthday = ShadowDialog.getLatestDialog();
        assertTrue(birthday instanceof BirthdayDialog && birthday.isShowing());

        assertFalse(birthday.findViewById(R.id.bt_save).isEnabled()); // no boy or girl chosen yet
        birthday.findViewById(R.id.v_boy_container).performClick();
        ((TextView) birthday.findViewById(R.id.et_name)).setText("豆豆");
        birthday.findViewById(R.id.bt_save).performClick();
        run(100);

        assertFalse(birthday.isShowing());
        // Saving also makes the new child the chosen one; sex 1 goes with the boy option tapped
        // above.
        assertEquals("豆豆", ChildGrade.getChosenName());
        assertEquals(1, ChildGrade.getChosenSex());
        assertEquals("豆豆", ((TextView) main.findViewById(R.id.tv_grade_age)).getText().toString()); // the header names the child
    }

    /** Once the five covers are all taken by children, a sixth child is still saved. */
    @Test
    public void theBirthdayDialogAddsASixthChild() throws Exception {
        MainActivity main = startMain();
        for (int i = 1; i <= 6; i++) {
            Thread.sleep(1000); // a child is stored by the second it was added in
            main.findViewById(R.id.tv_grade_age).performClick();
            RecyclerView children = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv);
            // The add row is the last adapter position. It is recomputed every round because each
            // save adds a child row ahead of it.
            int add = children.getAdapter().getItemCount() - 1;
            // Scrolling first makes sure the last row is bound even when the list holds more rows
            // than fit in the popup.
            children.scrollToPosition(add);
            row(children, add).findViewById(R.id.v_container).performClick(); // 添加, after the children
            Dialog birthday = ShadowDialog.getLatestDialog();
            assertTrue(birthday.isShowing());
            birthday.findViewById(R.id.v_girl_container).performClick();
            ((TextView) birthday.findViewById(R.id.et_name)).setText("宝宝" + i);
            birthday.findViewById(R.id.bt_save).performClick();
            run(100);
            assertFalse(birthday.isShowing());
        }
    }

    @Test
    public void theQualityWindowSetsTheQualityADownloadStartsIn() throws Exception {
        // Album 2001 opened with method 15 lists its videos in content_rv; the test waits for all
        // three.
        MainActivity main = openAlbum(2001, 15);
        RecyclerView videos = listed(main, R.id.content_rv, 3);
        // Row 1's download button opens the quality window instead of downloading at once.
        row(videos, 1).findViewById(R.id.download_btn).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window instanceof QualityWnd && window.isShowing());
        RecyclerView qualities = window.getContentView().findViewById(R.id.rv);
        assertEquals(2, qualities.getAdapter().getItemCount()); // the two the server lists for 小星星动画
        try {
            row(qualities, 0).findViewById(R.id.v_container).performClick(); // the first: vq 2
            assertFalse(window.isShowing());
            // The quality row picked becomes the stored download quality, 2 here.
            assertEquals(2, ShortcutInitializer.getDownloadQuality());
            // The toast ends with the title of the video whose download the pick started.
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("小星星动画"));
        } finally {
            CacheKeyHelper.getInstance().pause(12001);
            ShortcutInitializer.setDownloadQuality(1);
        }
    }

    @Test
    public void theVipAlbumDialogLeadsToTheVipPurchaseScreen() throws Exception {
        MainActivity main = openAlbum(1001, 1);
        // Waiting for the three rows makes sure the album page has loaded before its buy button is
        // tapped.
        listed(main, R.id.rv, 3);
        main.findViewById(R.id.tv_album_buy_duo).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy instanceof VipAlbumBuyDialog && buy.isShowing());

        // Choosing the VIP price option is what switches the buy button to the VIP text checked
        // next.
        buy.findViewById(R.id.v_vprice).performClick();
        assertEquals("开通VIP，立享优惠价", ((TextView) buy.findViewById(R.id.tv_buy)).getText().toString());
        buy.findViewById(R.id.tv_buy).performClick();
        // Tapping buy closes the dialog before the subscription screen is started.
        assertFalse(buy.isShowing());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), page.getComponent().getClassName()); // VIP is sold on the subscription screen
        assertFalse(UserManager.getInstance().canUseVip()); // nothing is bought by opening the page
    }
}
