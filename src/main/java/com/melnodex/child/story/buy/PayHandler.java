/*
 * Declares the contract a payment backend fulfils: report whether paying is possible, start a
 * payment from order JSON, query that order's PayResult, and reset.
 */
package com.melnodex.child.story.buy;

import android.app.Activity;

import com.melnodex.child.story.pay.model.PayResult;

import org.json.JSONObject;

public interface PayHandler {
    public void reset();

    public boolean isPayAvailable(Activity activity);
    public void startPay(Activity activity, JSONObject unifiedOrderList, boolean isReCharge, int iBuyType);
    public PayResult queryOrder(Activity activity, JSONObject unifiedOrderList, boolean isReCharge);
}
