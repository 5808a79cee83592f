/*
 * Tests that purchases through the buy pages fail without changing the user's wallet. The test
 * signs in with a phone number and keeps the wallet count. It opens the album purchase page and
 * sends the page's pay link straight to its web view client, then expects the pay_fail toast while
 * the page stays open. The buy-coin link then opens the coin page, where a WeChat package is
 * installed and a wx pay link must end in an order failure toast. After the test the user is
 * signed out.
 */
package com.melnodex.child.story.ui.frg.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.buy.BuyDuoActivity;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.frg.FrgPages;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The album purchase page: paying with coins stays unpaid; so does buying coins on the coin page its link opens. */
@RunWith(RobolectricTestRunner.class)
public class BuyPagesTest {
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @After
    public void signOut() {
        UserManager.getInstance().logout(main);
    }

    @Test
    public void albumAndCoinPurchasesStayUnpaid() throws Exception {
        main = FrgPages.startMain();
        DuoUser user = FrgPages.signIn("13800000001");
        // Read before any payment, so that both checks below can show that nothing was charged.
        int wallet = user.getWallet();
        CommonBean album = new CommonBean();
        album.resourceId = 1001;
        album.title = "小星星合集";
        album.method = 1;
        album.price = 30;
        BuyWebActivity.startAlbumBuy(main, "album", 0, 0, 0, album);   // an album's buy button
        BuyWebActivity page = FrgPages.open(BuyWebActivity.class);
        WebView web = page.findViewById(R.id.webview_window);

        // The page's pay button, as its script sends it.
        link(web, "ddip://page/pay?data={\"gid\":1001,\"channel\":\"coin\",\"goodstype\":1}");
        // "正在下单" while the order is sent, then the server's refusal.
        String refused = page.getString(R.string.pay_fail);
        FrgPages.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()) ? refused : null);
        assertEquals(wallet, UserManager.getInstance().getCurrentUser().getWallet());
        // A refused payment leaves the purchase page open.
        assertFalse(page.isFinishing());

        // Its buy-coins link opens the coin page; paying there with WeChat gets the server's refusal.
        link(web, "ddip://page/buycoin");
        WebView coins = FrgPages.open(BuyDuoActivity.class).findViewById(R.id.webview_window);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The package is registered with the shadow package manager before the wx pay link is
        // sent.
        shadowOf(main.getPackageManager()).installPackage(wx);
        // Clears the album page's pay_fail toast, so it cannot satisfy the wait below.
        ShadowToast.reset();
        link(coins, "ddip://page/pay?data={\"gid\":2001,\"channel\":\"wx\",\"count\":60}");
        String started = page.getString(R.string.pay_order_start);
        // waitFor gets null while there is no toast or the latest is still the order-start text,
        // and keeps polling until it gets the next toast's text, which must be the failure.
        assertEquals("生成订单失败", FrgPages.waitFor(() -> started.equals(ShadowToast.getTextOfLatestToast())
                ? null : ShadowToast.getTextOfLatestToast()));
        assertEquals(wallet, UserManager.getInstance().getCurrentUser().getWallet());
    }

    private static void link(WebView web, String url) {
        // Robolectric's WebView runs no page script, so the link is handed straight to the page's
        // WebViewClient, as a tapped link would be; the idle then lets the work it posted run.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        FrgPages.idle(200);
    }
}
