/*
 * Wraps a Play Billing client for one activity. The constructor builds the client with this object
 * as its purchase listener and starts connecting. When setup succeeds the state becomes 0, and the
 * held subscriptions are queried at once and passed to the listener. querySkuDetailsAsync loads
 * the product details and initiatePurchaseFlow opens the store's purchase screen; the result comes
 * back through onPurchasesUpdated. getConnectionState tells callers whether setup has succeeded.
 */
package ru.fensazo.android.iab.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * Google Play billing connection of the main screen. Connection state: -1 none, 0 ready. Once
 * ready it reads the subscriptions the store holds and hands them to the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Product ids sent with every SKU details query; all are of type SUBS.
     */
    public static final List<String> SUBSCRIPTION_SKUS = Arrays.asList(
            "subscription_monthly", "subscription_yearly", "subscription_monthly_free_3_days");

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseFlowDone();
    }

    public final Activity activity;
    public final BillingUpdatesListener listener;
    public final BillingClient billingClient;
    /**
     * Stays -1 until setup reports OK, and goes back to -1 when the service disconnects; no
     * reconnect is started here.
     */
    public int connectionState = -1;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup leaves the state at -1 and queries nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectionState = 0;
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectionState = -1;
            }
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void queryPurchases() {
        // Reads the subscription purchases the client returns, synchronously. A result other than
        // OK is dropped without telling the listener.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    public void querySkuDetailsAsync(SkuDetailsResponseListener responseListener) {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(SUBSCRIPTION_SKUS)
                .setType(BillingClient.SkuType.SUBS).build(), responseListener);
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchases are passed on only for OK results. onPurchaseFlowDone fires in every case, so
        // the listener hears that the flow ended even after a cancel or error.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesUpdated(purchases);
        }
        listener.onPurchaseFlowDone();
    }
}
