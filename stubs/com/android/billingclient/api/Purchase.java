// Stand-in for Google Play Billing: the stand-in store connects, but it holds no purchases and every purchase ends unpaid (cancelled). Only a test may set products and a purchase, through the *ForTest methods.
package com.android.billingclient.api;

public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    private final int purchaseState;

    public Purchase(String productId, int purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
