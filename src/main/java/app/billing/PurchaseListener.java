/*
 * Callback for a purchases query: the result and the purchases the query returned.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Told the result of a purchases query and the purchases owned.
 */
public interface PurchaseListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
