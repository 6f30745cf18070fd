package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the billing library (see package-info). */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
