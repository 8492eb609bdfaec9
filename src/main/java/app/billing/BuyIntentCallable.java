package app.billing;

import android.os.Bundle;
import android.os.RemoteException;

import billing.BillingFlowParams;

import java.util.concurrent.Callable;

/**
 * Asks the bound service for a buy intent using the stored API version, sku, product type and
 * extras. The result is whatever the service call returns.
 */
public final class BuyIntentCallable implements Callable {
    public final BillingClientImpl client;
    public final int apiVersion;
    public final String sku;
    public final String productType;
    public final Bundle extras;

    public BuyIntentCallable(BillingClientImpl client, int apiVersion, String sku, String productType, BillingFlowParams billingFlowParams, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.productType = productType;
        this.extras = extras;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws RemoteException {
        BillingClientImpl billingClient = this.client;
        return billingClient.service.zzg(this.apiVersion, billingClient.context.getPackageName(), this.sku, this.productType, null, this.extras);
    }
}
