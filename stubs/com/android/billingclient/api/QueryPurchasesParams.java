package com.android.billingclient.api;

/** Stand-in for the billing library (see package-info). */
public final class QueryPurchasesParams {
    public static final class Builder {
        public Builder setProductType(String productType) { return this; }
        public QueryPurchasesParams build() { return new QueryPurchasesParams(); }
    }

    public static Builder newBuilder() { return new Builder(); }
}
