package com.melnodex.child.story.ui.frg.bill;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.event.SubscriptionSuccessEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * The VIP subscription through Google Play Billing: the product and its plans, the purchase flow
 * and whether the user holds the subscription (which also removes ads). Nothing counts as bought
 * until the store reports a purchase.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /** The subscription whose base plans 11002011 (month) and 11002012 (year) the pay screen offers. */
    private static final String VIP_PRODUCT_ID = "vip";
    private static final String SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";

    public interface ProductsCallback {
        ProductDetails onResult(ProductDetails product, Object purchases);
    }

    private static BillingManager instance;
    private BillingClient client;
    /**
     * This is volatile because billing callbacks write it while any thread may read it through
     * isSubscribed.
     */
    private volatile boolean subscribed = false;

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** Connects to the store once and reads the subscriptions the user already holds. */
    public synchronized void init() {
        // Only the first call builds the client and connects; later calls return at once.
        if (client == null) {
            client = BillingClient.newBuilder(App.getContext()).setListener(this).enablePendingPurchases().build();
            connect(this::refreshPurchases, null);
        }
    }

    /** Runs onReady once the store is connected, onFail (if any) when it cannot be reached. */
    private void connect(final Runnable onReady, final Runnable onFail) {
        // When the client is already connected, onReady runs at once on the caller's thread;
        // otherwise it runs in the store's callback.
        if (client.isReady()) {
            onReady.run();
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.run();
                } else if (onFail != null) {
                    onFail.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect can also come after a successful setup, so the same call may see
                // onReady and later onFail.
                if (onFail != null) {
                    onFail.run();
                }
            }
        });
    }

    private void refreshPurchases() {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), (result, purchases) -> {
            // Any result other than OK keeps the previous value, so a failed query never clears a
            // known subscription.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                subscribed = hasPurchased(purchases);
            }
        });
    }

    private static boolean hasPurchased(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase p : purchases) {
                // Pending purchases do not count. A null or empty list means not subscribed.
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Returns the same value as isSubscribed.
     */
    public boolean isPurchased() {
        return subscribed;
    }

    /**
     * Asks the store for the VIP product; the callback gets it, or null when the store cannot be
     * reached or has no such product. The callback may run off the main thread.
     */
    public void queryProducts(final ProductsCallback callback) {
        // Connects first when nothing has called init yet.
        init();
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(VIP_PRODUCT_ID).setProductType(BillingClient.ProductType.SUBS).build()))
                .build();
        // Only one product is asked for, so the first entry is the VIP product; an error, null or
        // empty list gives null.
        connect(() -> client.queryProductDetailsAsync(params, (res, list) -> callback.onResult(
                res.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null
                        && !list.isEmpty() ? list.get(0) : null, null)),
                () -> callback.onResult(null, null));
    }

    /** Starts the store's purchase of the chosen plan (offerToken) of the product. */
    public void launchPurchase(Activity activity, ProductDetails product, String offerToken) {
        // A missing product or plan is ignored without telling the caller.
        if (product == null || offerToken == null) {
            return;
        }
        init();
        final BillingFlowParams flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product).setOfferToken(offerToken).build()))
                .build();
        // No failure runnable is passed, so an unreachable store starts no purchase and shows
        // nothing.
        connect(() -> client.launchBillingFlow(activity, flow), null);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any other result, including a user cancel, or OK with only pending purchases, shows the
        // failure text. subscribed is never set to false here.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && hasPurchased(purchases)) {
            subscribed = true;
            EventBus.getDefault().post(new SubscriptionSuccessEvent());
        } else {
            ToastUtil.show(App.getContext().getString(R.string.pay_fail));
        }
    }

    /** Opens the store's page where the user manages the subscriptions held. */
    public static void openPurchases(Activity activity) {
        // The page is opened by URL, so whichever app handles that link opens it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUBSCRIPTIONS_URL)));
    }
}
