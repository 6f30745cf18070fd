package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the billing library (see package-info). */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
