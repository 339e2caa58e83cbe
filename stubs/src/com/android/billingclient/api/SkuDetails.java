// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
package com.android.billingclient.api;

/** A product of the store with its price. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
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
