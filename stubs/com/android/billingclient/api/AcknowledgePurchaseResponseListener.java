package com.android.billingclient.api;

/** Stand-in for the billing library (see package-info). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
