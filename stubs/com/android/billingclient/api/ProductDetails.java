package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for the billing library (see package-info): the store lists no products, so none exists. */
public final class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        private OneTimePurchaseOfferDetails() {}
        public String getFormattedPrice() { return ""; }
    }

    public static final class SubscriptionOfferDetails {
        private SubscriptionOfferDetails() {}
        public String getOfferToken() { return ""; }
        public PricingPhases getPricingPhases() { return new PricingPhases(); }
    }

    public static final class PricingPhases {
        private PricingPhases() {}
        public List<PricingPhase> getPricingPhaseList() { return Collections.emptyList(); }
    }

    public static final class PricingPhase {
        private PricingPhase() {}
        public String getBillingPeriod() { return ""; }
        public String getFormattedPrice() { return ""; }
    }

    private ProductDetails() {}

    public String getProductId() { return ""; }
    public String getProductType() { return ""; }
    public String getTitle() { return ""; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return null; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return Collections.emptyList(); }
}
