package com.android.billingclient.api;

/** Stand-in for the billing library (see package-info). */
public interface BillingClientStateListener {
    void onBillingServiceDisconnected();
    void onBillingSetupFinished(BillingResult billingResult);
}
