package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the billing library (see package-info). */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
