package com.android.billingclient.api;

/** Stand-in for the billing library (see package-info). */
public final class AcknowledgePurchaseParams {
    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) { return this; }
        public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(); }
    }

    public static Builder newBuilder() { return new Builder(); }
}
