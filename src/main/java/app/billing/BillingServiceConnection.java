/*
 * Runs the connect handshake with the store's billing service. onServiceConnected stores the
 * binder interface on the client. It then probes isBillingSupported from version 17 downward and
 * checks subscriptions at version 9. From the version found it sets the client's feature flags and
 * state, and reports exactly one setup result through deliverResult. A failed probe or an
 * unsupported service resets the client to state 0 with no service. A disconnect hands cleanup to
 * CleanupRunnable.
 */
package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.internal.play_billing.zzb;

import billing.SetupFinishedListener;

/**
 * The client's connection to the store's billing service: on connect it reads which API versions
 * the service supports, sets the client's feature flags and reports the setup result.
 */
public final class BillingServiceConnection implements ServiceConnection {
    public final BillingClientImpl client;
    public final SetupFinishedListener listener;

    public BillingServiceConnection(BillingClientImpl client, SetupFinishedListener listener) {
        this.client = client;
        this.listener = listener;
    }

    public final void deliverResult(BillingResult billingResult) {
        listener.onSetupFinished(billingResult);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        zzb.zzn("BillingClient", "Connected to the store.");
        // The service is stored before probing, because the probe calls go through client.service.
        client.service = IInAppBillingService.Stub.asInterface(binder);
        String packageName = client.context.getPackageName();
        int apiVersion = 17;
        try {
            // The highest in-app API version the service supports, from 17 down to 3.
            while (apiVersion >= 3 && client.service.isBillingSupported(apiVersion, packageName, "inapp") != 0) {
                // A service that answers 0 only from version 10 down stops here at 10, after 7
                // decrements. A service answering 0 to none of 17 to 3 ends at 2.
                apiVersion--;
            }
            // The short-circuit skips the subs call when the in-app version is below 9, and
            // subscriptions then stay false.
            client.subscriptionsSupported = apiVersion >= 9 && client.service.isBillingSupported(9, packageName, "subs") == 0;
        } catch (Exception e) {
            zzb.zzp("BillingClient", "The store failed to answer which versions it supports.", e);
            // Any exception from a probe, such as a failed binder call, leaves the client
            // disconnected, so isReady answers false.
            client.connectionState = 0;
            client.service = null;
            deliverResult(BillingResults.SERVICE_DISCONNECTED);
            return;
        }
        // A version below 3 means the loop ran out without a supported version.
        if (apiVersion < 3) {
            zzb.zzo("BillingClient", "The store supports no version this client uses.");
            client.connectionState = 0;
            client.service = null;
            deliverResult(BillingResults.BILLING_UNAVAILABLE);
            return;
        }
        // At version 10, extra params, pending purchases, price change, buy-intent extras and
        // multi-item are on. SKU package name, product details and offer tokens stay off.
        client.extraParamsSupported = apiVersion >= 6;
        client.pendingPurchasesSupported = apiVersion >= 8;
        client.priceChangeSupported = apiVersion >= 8;
        client.buyIntentExtrasSupported = apiVersion >= 9;
        client.multiItemSupported = apiVersion >= 10;
        client.skuPackageNameSupported = apiVersion >= 15;
        client.productDetailsSupported = apiVersion >= 17;
        client.offerIdTokenSupported = apiVersion >= 17;
        // Written after the flags. Because connectionState is volatile, a thread that reads 2 also
        // sees the flags set above.
        client.connectionState = 2;
        deliverResult(BillingResults.OK);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        zzb.zzo("BillingClient", "Disconnected from the store.");
        // Cleanup runs directly on the thread that delivered the disconnect, not posted to a
        // handler.
        new CleanupRunnable(this, 0).run();
    }
}
