/*
 * Pairs a client context with its purchase-update receiver. The constructor creates the
 * BroadcastManager with this registrar as owner, so each BillingClientImpl gets one receiver.
 */
package broadcast;

import android.content.Context;

import app.billing.BroadcastManager;
import billing.PurchasesUpdatedListener;

/**
 * Holds the context and the BroadcastManager that receives PURCHASES_UPDATED for the client.
 */
public final class BroadcastRegistrar {
    public final Context context;
    public final BroadcastManager broadcastManager;

    public BroadcastRegistrar(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.broadcastManager = new BroadcastManager(this, listener);
    }
}
