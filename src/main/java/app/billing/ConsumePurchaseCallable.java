/*
 * Runs one of two blocking calls against the client's bound service, chosen by mode. Mode 0 passes
 * an item id and type, carried in the untyped input and callback fields, to zzf at API version 3
 * and returns its answer. Any other mode consumes a purchase by its token. It picks the version 9
 * zze call or the version 3 zza call by the subscriptionsSupported flag, and reports the outcome
 * to a ConsumeListener instead of returning it.
 */
package app.billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.Callable;

public final class ConsumePurchaseCallable implements Callable {
    public final Object callback;
    public final BillingClientImpl client;
    public final Object input;
    public final int mode;

    /**
     * For mode 0, input and callback are both Strings; otherwise they are a PurchaseRecord and a
     * ConsumeListener.
     */
    public ConsumePurchaseCallable(BillingClientImpl client, Object input, Object callback, int mode) {
        this.mode = mode;
        this.client = client;
        this.input = input;
        this.callback = callback;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws RemoteException {
        int responseCode;
        switch (this.mode) {
            case 0:
                BillingClientImpl billingClient = this.client;
                String itemId = (String) this.input;
                String itemType = (String) this.callback;
                return billingClient.service.zzf(3, billingClient.context.getPackageName(), itemId, itemType, null);
            default:
                BillingClientImpl consumeClient = this.client;
                PurchaseRecord purchaseRecord = (PurchaseRecord) this.input;
                final ConsumeListener consumeListener = (ConsumeListener) this.callback;
                consumeClient.getClass();
                final String purchaseToken = purchaseRecord.purchaseToken;
                try {
                    zzb.zzn("BillingClient", "Consuming purchase with token: ".concat(String.valueOf(purchaseToken)));
                    String debugMessage = "";
                    if (consumeClient.subscriptionsSupported) {
                        // The newer call returns a Bundle carrying a code and a message; the older
                        // one returns only an int code, so its debug message stays empty.
                        Bundle consumeResponse = consumeClient.service.zze(9, consumeClient.context.getPackageName(), purchaseToken, zzb.zzd(purchaseRecord, consumeClient.subscriptionsSupported, consumeClient.billingLibraryVersion));
                        responseCode = consumeResponse.getInt("RESPONSE_CODE");
                        debugMessage = zzb.zzk(consumeResponse, "BillingClient");
                    } else {
                        responseCode = consumeClient.service.zza(3, consumeClient.context.getPackageName(), purchaseToken);
                    }
                    final BillingResult billingResult = new BillingResult();
                    billingResult.responseCode = responseCode;
                    billingResult.debugMessage = debugMessage;
                    // Both branches notify the listener with the same result; only the text they
                    // pass to zzn or zzo differs.
                    if (responseCode == 0) {
                        zzb.zzn("BillingClient", "Successfully consumed purchase.");
                        consumeListener.onConsumeResponse(billingResult);
                    } else {
                        zzb.zzo("BillingClient", "Error consuming purchase with token. Response code: " + responseCode);
                        consumeListener.onConsumeResponse(billingResult);
                    }
                    return null;
                } catch (Exception e) {
                    zzb.zzp("BillingClient", "Error consuming purchase!", e);
                    consumeListener.onConsumeResponse(BillingResults.SERVICE_ERROR);
                    return null;
                }
        }
    }
}
