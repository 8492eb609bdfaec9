/*
 * Timeout runnable for a product details query, posted from submitAsync as the onTimeout step.
 */
package billing;

import app.billing.BillingResults;
import app.billing.ProductDetailsRequest;

import java.util.ArrayList;

/**
 * Runs when a product details query took too long: tells the request the service timed out,
 * with no details.
 */
public final class ProductDetailsFallback implements Runnable {
    public final ProductDetailsRequest request;
    public final int mode;

    public ProductDetailsFallback(ProductDetailsRequest request, int mode) {
        this.request = request;
        this.mode = mode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A new empty list on every run, so the request never receives null details.
        request.onProductDetailsResponse(BillingResults.SERVICE_TIMEOUT, new ArrayList());
    }
}
