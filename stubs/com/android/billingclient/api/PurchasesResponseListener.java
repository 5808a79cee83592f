// Stand-in for Google Play Billing: the stand-in store connects, but it holds no purchases and every purchase ends unpaid (cancelled). Only a test may set products and a purchase, through the *ForTest methods.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
