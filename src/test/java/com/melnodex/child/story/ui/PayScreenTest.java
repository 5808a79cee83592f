/*
 * Drives the VIP pay screen under Robolectric with the billing client's product list set per test.
 * One test supplies a monthly and a yearly plan, taps buy, answers the parent check, and expects a
 * failure toast with no subscription. The other supplies no product and expects buying to be
 * refused. Both tests open the screen through the main screen, and the product list is cleared
 * after each test.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.PayActivity;
import com.melnodex.child.story.ui.frg.bill.BillingManager;
import com.melnodex.child.story.ui.util.ConfirmDialog2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The VIP pay screen against the billing stand-in, which leaves every purchase unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @After
    public void emptyStore() {
        // JUnit fixes no test order, so clearing here keeps the product-less test from inheriting
        // the two plans.
        BillingClient.setProductsForTest(null);
    }

    @Test
    public void buyingAPlanPastTheParentCheckStaysUnpaid() {
        BillingClient.setProductsForTest(Collections.singletonList(new ProductDetails("vip", Arrays.asList(
                plan("11002011", "$10.00", 10_000_000L), plan("11002012", "$96.00", 96_000_000L)))));
        Activity pay = openPayScreen();
        assertEquals("省20%", ((TextView) pay.findViewById(R.id.tv_saved)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.tv_year_detail)).getText().toString().contains("$96.00"));

        Screens.click(pay.getWindow().getDecorView(), R.id.tv_buy);
        Dialog parentCheck = ShadowDialog.getLatestDialog();
        int product = Screens.parentProduct(parentCheck);
        // The answer is typed one digit at a time, tens first. For a question of 6 x 7, the
        // product 42 presses 4 then 2.
        Screens.pressDigit(parentCheck, product / 10);
        Screens.pressDigit(parentCheck, product % 10);
        // Gives the purchase attempt time to report its result on the main looper before the
        // checks run.
        Screens.idle(1000);

        assertFalse(parentCheck.isShowing());
        assertEquals(pay.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.getInstance().isSubscribed());
        assertFalse(UserManager.getInstance().canUseVip());
        // A failed purchase leaves the pay screen open rather than finishing it.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void withoutTheProductBuyIsRefused() {
        Activity pay = openPayScreen();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);   // retry or leave
        Screens.click(pay.getWindow().getDecorView(), R.id.tv_buy);
        assertEquals(pay.getString(R.string.google_play_disconneced), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.getInstance().isSubscribed());
        assertFalse(UserManager.getInstance().canUseVip());
    }

    /** From the main screen, as the app's buy buttons open it. */
    private static Activity openPayScreen() {
        Activity main = Screens.startMain();
        // Robolectric records the started activity instead of showing it. The intent is therefore
        // taken back with nextStarted and built by hand.
        PayActivity.start(main, "test", 1, 2, 3);
        Intent open = Screens.nextStarted(PayActivity.class);
        Activity pay = Robolectric.buildActivity(PayActivity.class, open).setup().get();
        Screens.idle(1000);
        return pay;
    }

    private static ProductDetails.SubscriptionOfferDetails plan(String id, String price, long micros) {
        return new ProductDetails.SubscriptionOfferDetails(id, "offer-" + id, new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase(price, micros))));
    }
}
