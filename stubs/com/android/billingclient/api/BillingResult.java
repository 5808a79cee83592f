// Stand-in for Google Play Billing: the stand-in store connects, but it holds no purchases and every purchase ends unpaid (cancelled). Only a test may set products and a purchase, through the *ForTest methods.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
