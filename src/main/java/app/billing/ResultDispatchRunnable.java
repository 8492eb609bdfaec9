/*
 * Runnable that hands one result to one target, with the pair and the job fixed by mode at
 * construction. Mode 0 forwards a BillingResult, with a null purchase list, to the listener held
 * by the client's broadcast manager, or reports through zzo that none is set. Any other mode reads
 * three fields from the update object and passes them to a method of the target's a field.
 */
package app.billing;

import com.lannotro.ftt.FTTIAP;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.play.core.assetpacks.w1_2;
import com.google.android.play.core.assetpacks.x1_2;

public final class ResultDispatchRunnable implements Runnable {
    public final Object target;
    public final Object result;
    public final int mode;

    public ResultDispatchRunnable(Object target, Object result, int mode) {
        this.mode = mode;
        this.target = target;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                BillingClientImpl billingClient = (BillingClientImpl) this.target;
                BillingResult billingResult = (BillingResult) this.result;
                // The listener must be an FTTIAP, since it is cast before the call.
                if (billingClient.broadcastHolder.broadcastManager.listener != null) {
                    ((FTTIAP) billingClient.broadcastHolder.broadcastManager.listener).onPurchasesUpdated(billingResult, null);
                } else {
                    BroadcastManager broadcastManager = billingClient.broadcastHolder.broadcastManager;
                    int receiverId = BroadcastManager.receiverId;
                    broadcastManager.getClass();
                    zzb.zzo("BillingClient", "No valid listener is set in BroadcastManager");
                }
                return;
            default:
                x1_2 dispatcher = (x1_2) this.target;
                w1_2 update = (w1_2) this.result;
                dispatcher.getClass();
                String name = (String) update.d;
                long value = update.g;
                dispatcher.a.a(update.f, value, name);
        }
    }
}
