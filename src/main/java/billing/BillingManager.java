/*
 * Connects to the Play billing service and, once it is ready, fills ProductCache with store
 * details for the ad-removing products and asks for the purchases the user already owns. Both new
 * purchases from a launched billing flow and the owned-purchase query results go through
 * onPurchasesUpdated, which acknowledges them and sets the premium flag once. purchase and
 * subscribe only start a flow when that product's details have already come back, so callers
 * depend on the asynchronous queries having finished. getTrialPeriod turns the cached trial's
 * period into words.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalvifen.dictbox.model.TranslationResult;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The purchases that remove the ads: the one-time "onenoads" and the monthly, yearly and trial
 * subscriptions. It learns from the store what the user owns and posts REMOVE_ADS on a purchase.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Also in SUBSCRIPTION_IDS, so its details land in the subscriptions map that getTrialPeriod
     * reads.
     */
    static final String TRIAL_SUBSCRIPTION_ID = "sub.yearly.trial";
    static final List<String> IN_APP_IDS = Arrays.asList("onenoads");
    static final List<String> SUBSCRIPTION_IDS = Arrays.asList("sub.monthly", "sub.yearly", TRIAL_SUBSCRIPTION_ID);
    /**
     * Ordered to match "YMWD" in getTrialPeriod: the index of the period letter picks the word, so
     * Y gives "year" and D gives "day".
     */
    static final String[] PERIOD_UNITS = {"year", "month", "week", "day"};

    final BillingClient client;
    final ProductCache productCache = new ProductCache();
    /**
     * Only set to true in onPurchasesUpdated and never set back in this class, so it lasts for the
     * life of this object.
     */
    boolean premium = false;

    /**
     * The products with their prices, as the store lists them.
     */
    public class ProductCache {
        /**
         * Keyed by product id as the store returns it; empty until the details query answers, and
         * ids the store does not return are simply absent.
         */
        final Map<String, SkuDetails> inApp = new HashMap<String, SkuDetails>();
        final Map<String, SkuDetails> subscriptions = new HashMap<String, SkuDetails>();

        public SkuDetails getInAppDetails(String id) {
            return inApp.get(id);
        }

        public SkuDetails getSubscriptionDetails(String id) {
            return subscriptions.get(id);
        }
    }

    public BillingManager(Context context) {
        // This object is the purchases listener, so results of launchBillingFlow arrive in
        // onPurchasesUpdated; pending purchases must be enabled before build.
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On a failed setup nothing is queried, so the cache stays empty and isPremium
                // stays false.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                queryProducts(BillingClient.SkuType.INAPP, IN_APP_IDS, productCache.inApp);
                queryProducts(BillingClient.SkuType.SUBS, SUBSCRIPTION_IDS, productCache.subscriptions);
                // One listener serves both queries, feeding owned in-app purchases and
                // subscriptions through the same path as new purchases.
                PurchasesResponseListener owned = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        onPurchasesUpdated(result, purchases);
                    }
                };
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, owned);
                client.queryPurchasesAsync(BillingClient.SkuType.SUBS, owned);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Fills into asynchronously; the response code is not looked at, and a null details list just
     * leaves the map unchanged.
     */
    void queryProducts(String type, List<String> ids, final Map<String, SkuDetails> into) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(ids).setType(type).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                        for (int i = 0; details != null && i < details.size(); i++) {
                            into.put(details.get(i).getSku(), details.get(i));
                        }
                    }
                });
    }

    public ProductCache getProductCache() {
        return productCache;
    }

    public void purchase(Activity activity, String id) {
        launch(activity, productCache.getInAppDetails(id));
    }

    public void subscribe(Activity activity, String id) {
        launch(activity, productCache.getSubscriptionDetails(id));
    }

    /**
     * With no details cached (query not answered yet, or an unknown id) the call does nothing and
     * no billing flow is shown.
     */
    void launch(Activity activity, SkuDetails product) {
        if (product != null) {
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product).build());
        }
    }

    public String getTrialSubscriptionId() {
        return TRIAL_SUBSCRIPTION_ID;
    }

    /**
     * What one period of the trial subscription is, for "per %s": the store's ISO-8601 period,
     * such as P1Y or P3M, as "year" or "3 months".
     */
    public String getTrialPeriod() {
        SkuDetails trial = productCache.getSubscriptionDetails(TRIAL_SUBSCRIPTION_ID);
        // Without cached trial details the matcher runs on an empty string and fails, giving "".
        Matcher period = Pattern.compile("P(\\d+)([YMWD])").matcher(trial != null ? trial.getSubscriptionPeriod() : "");
        // matches() needs the whole string, so a compound period such as P1Y2M is rejected and
        // gives "".
        if (!period.matches()) {
            return "";
        }
        String unit = PERIOD_UNITS["YMWD".indexOf(period.group(2))];
        // For P3M: group 1 is "3", group 2 is "M", index 1 gives "month", and since the count is
        // not "1" the result is "3 months"; P1Y gives just "year".
        return period.group(1).equals("1") ? unit : period.group(1) + " " + unit + "s";
    }

    public boolean isBillingSupported() {
        return client.isReady();
    }

    /**
     * True once the store reports an owned purchase or an active subscription.
     */
    public boolean isPremium() {
        return premium;
    }

    /**
     * Each owned purchase is acknowledged, or the store refunds it; the first one removes the ads.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A null list also covers a cancelled flow or a failed owned-purchase query.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped until the store reports them as purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!purchase.isAcknowledged()) {
                // The acknowledge result is ignored; a purchase already acknowledged is not sent
                // again.
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult result) {
                            }
                        });
            }
            // The flag guards the post, so REMOVE_ADS goes out at most once however many purchases
            // or queries report ownership.
            if (!premium) {
                premium = true;
                EventBus.getDefault().post(new TranslationResult("REMOVE_ADS"));
            }
        }
    }
}
