/*
 * BillingServiceConnection calls it once per connect with OK, SERVICE_DISCONNECTED or
 * BILLING_UNAVAILABLE.
 */
package billing;

import app.billing.BillingResult;

/**
 * Told how connecting to the billing service ended.
 */
public interface SetupFinishedListener {
    void onSetupFinished(BillingResult billingResult);
}
