/*
 * Parses one product's JSON once in the constructor into final fields. The object keeps the
 * JSONObject for toString. An optional one-time offer is turned into a Pricing held by the
 * product. Only productId is required; every other field falls back to a default.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the service describes it in JSON. A string that is not JSON, or has no productId,
 * throws JSONException.
 */
public final class ProductDetails {
    public final JSONObject json;
    public final String productId;
    public final String productType;
    public final String skuDetailsToken;
    public final String serializedDocId;
    private final Pricing pricing;

    public ProductDetails(String jsonString) throws JSONException {
        this.json = new JSONObject(jsonString);
        this.productId = json.getString("productId");
        // optString gives "" for a missing key, so type, token and doc id are never null.
        this.productType = json.optString("type");
        this.skuDetailsToken = json.optString("skuDetailsToken");
        this.serializedDocId = json.optString("serializedDocid");
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        // Pricing stays null when the offer object is absent or not a JSON object.
        this.pricing = offer != null ? new Pricing(offer) : null;
    }

    /** The one-time purchase offer, or null when the JSON has none. */
    public final Pricing pricing() {
        return pricing;
    }

    @Override
    public final String toString() {
        // Prints the whole JSON, not just the id.
        return "ProductDetails{jsonString='" + json + "'}";
    }

    public static final class Pricing {
        public final String formattedPrice;
        /**
         * Amount in millionths of the currency unit: 1990000 is 1.99. optLong gives 0 when the key
         * is missing.
         */
        public final long priceAmountMicros;
        public final String priceCurrencyCode;
        public final String offerToken;

        /**
         * Package-private, so only ProductDetails creates a Pricing.
         */
        Pricing(JSONObject offer) {
            this.formattedPrice = offer.optString("formattedPrice");
            this.priceAmountMicros = offer.optLong("priceAmountMicros");
            this.priceCurrencyCode = offer.optString("priceCurrencyCode");
            // Read from the offerIdToken key, and "" when absent.
            this.offerToken = offer.optString("offerIdToken");
        }
    }
}
