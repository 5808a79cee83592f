/*
 * Implements a do-nothing payment channel: both reset and startPay have no effect, isPayAvailable
 * always returns true, and queryOrder always returns null.
 */
package com.melnodex.child.story.pay.channel;

import android.app.Activity;

import com.melnodex.child.story.buy.PayHandler;
import com.melnodex.child.story.pay.model.PayChannel;
import com.melnodex.child.story.pay.model.PayResult;

import org.json.JSONObject;

public class NoopPayChannel implements PayHandler {
    /**
     * The channel argument is accepted but not stored.
     */
    public NoopPayChannel(PayChannel channel) {}

    @Override
    public void reset() {

    }

    @Override
    public void startPay(Activity activity, JSONObject resultJson, boolean userBuy, int payType) {

    }

    @Override
    public boolean isPayAvailable(Activity activity) {
        return true;
    }

    @Override
    public PayResult queryOrder(Activity activity, JSONObject resultJson, boolean userBuy) {
        return null;
    }
}
