package com.android.billingclient.api;

/** Stand-in for the billing library (see package-info). */
public final class QueryPurchaseHistoryParams {
    public static final class Builder {
        public Builder setProductType(String productType) { return this; }
        public QueryPurchaseHistoryParams build() { return new QueryPurchaseHistoryParams(); }
    }

    public static Builder newBuilder() { return new Builder(); }
}
