/*
 * Callback for a product details query. The list is a raw ArrayList; ProductDetailsFallback passes
 * SERVICE_TIMEOUT with a fresh empty list.
 */
package app.billing;

import java.util.ArrayList;

/**
 * Told the result of a product details query and the ProductDetails decoded so far.
 */
public interface ProductDetailsRequest {
    void onProductDetailsResponse(BillingResult billingResult, ArrayList productDetailsList);
}
