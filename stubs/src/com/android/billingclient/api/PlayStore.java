// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
// The store of this stand-in: it lists the app's products with prices (and a subscription's
// period, ISO-8601) and answers every purchase
// flow unpaid. Only a test's own call, purchaseForTest, makes it report a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayStore {
    static final String[][] PRODUCTS = {
            {"onenoads", BillingClient.SkuType.INAPP, "$9.99", ""},
            {"sub.monthly", BillingClient.SkuType.SUBS, "$1.99", "P1M"},
            {"sub.yearly", BillingClient.SkuType.SUBS, "$9.99", "P1Y"},
            {"sub.yearly.trial", BillingClient.SkuType.SUBS, "$9.99", "P1Y"},
    };

    static PlayStore instance;

    final List<Purchase> owned = new ArrayList<Purchase>();
    final List<String> flows = new ArrayList<String>();
    final List<BillingClient> clients = new ArrayList<BillingClient>();

    static PlayStore get() {
        if (instance == null) {
            instance = new PlayStore();
        }
        return instance;
    }

    /** The products whose purchase flow the store has shown, in order. */
    public static List<String> shownFlows() {
        return get().flows;
    }

    /** For tests: the user buys sku, and every connected client hears of it. */
    public static void purchaseForTest(String sku) {
        Purchase purchase = new Purchase(sku);
        get().owned.add(purchase);
        for (BillingClient client : new ArrayList<BillingClient>(get().clients)) {
            client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                    Collections.singletonList(purchase));
        }
    }
}
