// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
package com.android.billingclient.api;

/** A product of the store with its price and, for a subscription, its period. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String subscriptionPeriod;

    SkuDetails(String sku, String type, String price, String subscriptionPeriod) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
