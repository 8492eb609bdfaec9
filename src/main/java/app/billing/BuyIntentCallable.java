package app.billing;

import android.os.Bundle;
import android.os.RemoteException;

import billing.BillingFlowParams;

import java.util.concurrent.Callable;

/**
 * Asks the bound service for a buy intent using the stored API version, item type, continuation
 * token and extras. The result is whatever the service call returns.
 */
public final class BuyIntentCallable implements Callable {
    public final BillingClientImpl client;
    public final int apiVersion;
    public final String itemType;
    public final String continuationToken;
    public final Bundle extras;

    public BuyIntentCallable(BillingClientImpl client, int apiVersion, String itemType, String continuationToken, BillingFlowParams billingFlowParams, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.itemType = itemType;
        this.continuationToken = continuationToken;
        this.extras = extras;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws RemoteException {
        BillingClientImpl billingClient = this.client;
        return billingClient.service.zzg(this.apiVersion, billingClient.context.getPackageName(), this.itemType, this.continuationToken, null, this.extras);
    }
}
