package com.melnodex.child.story.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melnodex.child.story.buy.PayHelper;
import com.melnodex.child.story.pay.model.PayChannel;

import org.json.JSONObject;

/**
 * WeChat payment. Payment needs the WeChat app; without a WeChat payment SDK in this build every
 * payment handed here ends unpaid.
 */
public class WxPayHelper {
    private static final String WX_PACKAGE = "com.tencent.mm";
    private static WxPayHelper instance;

    private final Context context;
    private String pendingOrder;

    private WxPayHelper(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the first
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; activities passed later
     * are ignored.
     */
    public static synchronized WxPayHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new WxPayHelper(activity);
        }
        return instance;
    }

    /**
     * True when the WeChat app is installed.
     */
    public boolean isSupported() {
        try {
            // Only presence matters here; NameNotFoundException means WeChat is not installed.
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startPay(JSONObject order, boolean userBuy, int payType) {
        // Every call logs pay_unavailable and tells observers that the Wx channel failed.
        ShareHelper.onEventWithLabel("buy_vip_wx_result", "pay_unavailable");
        PayHelper.notifyPayObservers(PayChannel.Wx, false);
    }

    /**
     * Keeps the signed contract order until WeChat answers.
     */
    public void saveOrder(String orderData) {
        pendingOrder = orderData;
    }
}
