package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for the billing library (see package-info): the history is always empty, so none exists. */
public final class PurchaseHistoryRecord {
    private PurchaseHistoryRecord() {}

    public List<String> getProducts() { return Collections.emptyList(); }
    public String getPurchaseToken() { return ""; }
}
