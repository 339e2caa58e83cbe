// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
// It talks to PlayStore; every answer arrives on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    final PurchasesUpdatedListener listener;
    private boolean ready;
    private final Handler main = new Handler(Looper.getMainLooper());

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while Play Billing requires it.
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

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup is always reported OK and a disconnect is never reported, unlike Play Billing, where
     * setup can fail or the connection can drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        PlayStore.get().clients.add(this);
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String[] product : PlayStore.PRODUCTS) {
            if (params.skus.contains(product[0]) && product[1].equals(params.type)) {
                details.add(new SkuDetails(product[0], product[1], product[2], product[3]));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * skuType is ignored, so every owned purchase comes back, subscriptions included, whereas Play
     * Billing filters by type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<Purchase>(PlayStore.get().owned);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** The flow is shown and the user leaves it unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        PlayStore.get().flows.add(params.skuDetails.getSku());
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : PlayStore.get().owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
