// Stand-in for the Play billing client's com.android.billingclient.api.BillingClient (the billing
// library is not served by Maven Central). There is no Play Store here: the store lists its
// products (the catalogue below) but nothing is bought; a purchase exists only when a test's own
// call puts it in with setPurchases. A purchase flow cannot complete (BILLING_UNAVAILABLE).
// Answers are delivered on the main thread, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
    }

    /** The store's product list: sku -> {type, title, price}. */
    public static final Map<String, String[]> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();

    static {
        catalogue.put("subscription_monthly", new String[]{SkuType.SUBS, "Monthly subscription", "$2.99"});
        catalogue.put("subscription_yearly", new String[]{SkuType.SUBS, "Yearly subscription", "$29.99"});
        catalogue.put("subscription_monthly_free_3_days", new String[]{SkuType.SUBS, "Monthly subscription, 3 days free", "$2.99"});
    }

    /** Test hook: the purchases the store holds for this user (none unless a test sets them). */
    public static void setPurchases(List<Purchase> list) {
        purchases.clear();
        if (list != null) purchases.addAll(list);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the real client binds to the Play Store service through
     * it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here, whereas the real client's build() throws unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This always succeeds and never calls onBillingServiceDisconnected, unlike the real client,
     * whose connection to the Play Store can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.ERROR, "Client is not ready"), null);
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : purchases) {
            String[] product = catalogue.get(p.getSku());
            if (product == null || product[0].equals(skuType)) result.add(p);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), result);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] product = catalogue.get(sku);
            if (product == null || !product[0].equals(params.getSkuType())) continue;
            try {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", product[0])
                        .put("title", product[1]).put("price", product[2]).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(
                new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.ERROR, ""), ready ? details : null));
    }

    /**
     * The activity and params are ignored, and the same failure is both returned and posted to the
     * purchases listener with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No Play Store on this device");
        handler.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }
}
