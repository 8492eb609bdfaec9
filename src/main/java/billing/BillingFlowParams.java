/*
 * Mutable parameters for one buy flow. Callers set public fields directly, and each product in
 * productParamsList is a ProductDetailsParams built from its own Builder.
 */
package billing;

import app.billing.ProductDetails;

import java.util.List;

/**
 * What a buy flow is launched with: the products (each with its offer token) and the optional
 * subscription update and personalized offer.
 */
public final class BillingFlowParams {
    public boolean hasPackageName;
    public String oldSku;
    public String oldPurchaseToken;
    public SubscriptionUpdateParams subscriptionUpdateParams;
    public List skuDetailsList;
    public boolean personalizedOffer;
    public List productParamsList;

    public static final class ProductDetailsParams {
        public final ProductDetails productDetails;
        public final String offerToken;

        public ProductDetailsParams(Builder builder) {
            this.productDetails = builder.productDetails;
            // The offer token is given separately, not read from productDetails' pricing, so a
            // caller chooses which offer to buy.
            this.offerToken = builder.offerToken;
        }

        public static final class Builder {
            public ProductDetails productDetails;
            public String offerToken;
        }
    }

    public static final class SubscriptionUpdateParams {
        public String oldPurchaseToken;
        /**
         * A plain int that is passed on as given and not checked here.
         */
        public int replacementMode;
    }
}
