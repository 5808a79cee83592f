/*
 * Signs in a user, opens ExchangeFrg in the main screen and redeems the server's code. It checks
 * that the dialog names the VIP card and that the current user becomes VIP, then closes the page.
 * It reopens the page and redeems the same code written in spaced groups, expecting the
 * already-used toast. Last, it redeems an unknown code and expects the failure toast with the
 * server's message.
 */
package com.melnodex.child.story.ui.frg.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The redeem-code page: a code of the server gives its VIP once; an unknown code is refused. */
@RunWith(RobolectricTestRunner.class)
public class ExchangePageTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void aCodeOfTheServerGivesVipOnceAndAnUnknownOneIsRefused() throws Exception {
        MainActivity main = FrgPages.startMain();
        // A signed-in user is needed, because the VIP check below reads the current user.
        FrgPages.signIn("13800000031");

        View page = open(main);
        redeem(page, "ABCDEFGHJKLMNPQR");   // the code of stubs/server/content.json
        // getLatestAlertDialog returns null until a dialog has been shown, so the wait polls until
        // the result appears.
        AlertDialog done = FrgPages.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("VIP月卡", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The user's VIP state updates asynchronously, so it is polled rather than asserted at
        // once.
        FrgPages.waitFor(() -> UserManager.getInstance().getCurrentUser().isVip() ? true : null);
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // closes the page
        FrgPages.idle(500);

        page = open(main);
        // The same code in groups of four is expected to be refused as used, so spaces must not
        // change which code is meant.
        redeem(page, "ABCD EFGH JKLM NPQR");
        FrgPages.waitFor(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        redeem(page, "ZZZZ ZZZZ ZZZZ ZZZZ");
        FrgPages.waitFor(() -> "兑换失败:no such code".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    /** Opens the page as the app opens its settings pages (nothing in the app opens this one). */
    private static View open(MainActivity main) {
        // The fragment is built by class name and shown under a fixed tag, then given time to
        // attach.
        FragmentNavigator.showMainFragment(Fragment.instantiate(main, ExchangeFrg.class.getName()), "ExchangeFrg");
        FrgPages.idle(500);
        return FrgPages.page(main, ExchangeFrg.class).getView();
    }

    private static void redeem(View page, String code) {
        ((EditText) page.findViewById(R.id.et_code)).setText(code);
        page.findViewById(R.id.tv_submit).performClick();
        // A short idle lets the click's request be sent; callers wait for the resulting dialog or
        // toast.
        FrgPages.idle(200);
    }
}
