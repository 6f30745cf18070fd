package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for the billing library (see package-info): no purchase is ever made, so none exists. */
public final class Purchase {
    public interface PurchaseState { int UNSPECIFIED_STATE = 0; int PURCHASED = 1; }

    private Purchase() {}

    public List<String> getProducts() { return Collections.emptyList(); }
    public String getPurchaseToken() { return ""; }
    public boolean isAcknowledged() { return false; }
    public String getPackageName() { return ""; }
    public int getPurchaseState() { return PurchaseState.UNSPECIFIED_STATE; }
}
