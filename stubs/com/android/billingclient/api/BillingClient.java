// Stand-in for Google Play Billing: the stand-in store connects, but it holds no purchases and every purchase ends unpaid (cancelled). Only a test may set products and a purchase, through the *ForTest methods.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client of the stand-in store. It connects at once; it lists the products and purchases a
 * test has set (none by default); a purchase is cancelled by the user unless a test said it
 * succeeds.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public interface ProductType {
        String SUBS = "subs";
        String INAPP = "inapp";
    }

    private static final List<ProductDetails> testProducts = new ArrayList<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static volatile boolean testPurchaseSucceeds;

    /** For tests only: the products the store offers. */
    public static synchronized void setProductsForTest(List<ProductDetails> products) {
        testProducts.clear();
        if (products != null) testProducts.addAll(products);
    }

    /** For tests only: the purchases the user already holds. */
    public static synchronized void setPurchasesForTest(List<Purchase> purchases) {
        testPurchases.clear();
        if (purchases != null) testPurchases.addAll(purchases);
    }

    /** For tests only: whether the next purchase flows end bought. */
    public static void setPurchaseSucceedsForTest(boolean succeeds) {
        testPurchaseSucceeds = succeeds;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public Builder enablePendingPurchases() { return this; }
        /**
         * Unlike Play Billing, build never asks for a listener or enablePendingPurchases(); with
         * no listener, purchase flows end without a callback.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(testPurchases);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
                for (ProductDetails p : testProducts) {
                    if (p.getProductId().equals(wanted.getProductId())) found.add(p);
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onProductDetailsResponse(new BillingResult(found.isEmpty() ? BillingResponseCode.ITEM_UNAVAILABLE
                        : BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Play Billing opens its purchase screen and refuses when not connected; this stub answers OK
     * at once, whatever isReady() says.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (testPurchaseSucceeds) {
                    String id = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                            Collections.singletonList(new Purchase(id, Purchase.PurchaseState.PURCHASED)));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
