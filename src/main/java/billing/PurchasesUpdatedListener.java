/*
 * Called by BroadcastManager with the result read from the update's extras. The purchases are null
 * when the update carried no purchase data or it could not be read.
 */
package billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

import app.billing.BillingResult;

/**
 * Told of purchases the buy flow updated: the result and the purchases, or null.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
