/*
 * Turns a PURCHASES_UPDATED broadcast into one call to the listener. Other actions are ignored.
 * The result code and message are read from the intent's extras. A purchase is built from the
 * INAPP_PURCHASE_DATA string and its signature when present. Missing extras or unreadable purchase
 * JSON are reported as ERROR with no purchases, so the listener is called exactly once per
 * matching broadcast.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.ArrayList;

import billing.PurchasesUpdatedListener;
import broadcast.BroadcastRegistrar;

import org.json.JSONException;

/**
 * Receives PURCHASES_UPDATED, which ProxyBillingActivity broadcasts when a buy flow ends, and hands
 * its result and purchase to the listener. Registered once, by FTTIAP.startConnection.
 */
public final class BroadcastManager extends BroadcastReceiver {
    /** Read where a result finds no listener; one receiver serves each client. */
    public static int receiverId;

    public final BroadcastRegistrar owner;
    public final PurchasesUpdatedListener listener;
    public boolean receiverRegistered;

    public BroadcastManager(BroadcastRegistrar owner, PurchasesUpdatedListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Other actions return without calling the listener.
        if (!"com.android.vending.billing.PURCHASES_UPDATED".equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // With no extras there is nothing to read a code from, so the shared ERROR result is sent
        // with null purchases.
        if (extras == null) {
            zzb.zzo("BillingBroadcastManager", "The update carries no extras.");
            listener.onPurchasesUpdated(BillingResults.ERROR, null);
            return;
        }
        BillingResult billingResult = new BillingResult();
        billingResult.responseCode = zzb.zzb(extras, "BillingBroadcastManager");
        billingResult.debugMessage = zzb.zzk(extras, "BillingBroadcastManager");
        ArrayList<Purchase> purchases = null;
        // An update carries at most one purchase. When the data is absent, purchases stays null
        // and the listener gets the result alone.
        String purchaseData = extras.getString("INAPP_PURCHASE_DATA");
        if (purchaseData != null) {
            try {
                purchases = new ArrayList<>();
                // getString returns null when no signature extra is present, and that null is
                // passed to Purchase.
                purchases.add(new Purchase(purchaseData, extras.getString("INAPP_DATA_SIGNATURE")));
            } catch (JSONException e) {
                zzb.zzp("BillingBroadcastManager", "The updated purchase could not be read.", e);
                // The partly built list is dropped, and the listener gets ERROR instead of the
                // code from the extras.
                listener.onPurchasesUpdated(BillingResults.ERROR, null);
                return;
            }
        }
        listener.onPurchasesUpdated(billingResult, purchases);
    }
}
