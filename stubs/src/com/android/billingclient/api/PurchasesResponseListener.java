// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
