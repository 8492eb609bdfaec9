/*
 * Runnable whose constructor fixes its job. Mode 0 tells a purchases listener that an update
 * arrived, passing the empty result and the list from zzu.zzl(). Mode 1 runs a wrapped runnable
 * only if it has not yet been garbage-collected.
 */
package app.billing;

import com.lannotro.ftt.PurchasesUpdateListener;
import com.google.android.gms.internal.play_billing.zzu;
import com.vungle.warren.d2_2$a;

import java.lang.ref.WeakReference;

public final class ListenerRunnable implements Runnable {
    public final Object target;
    public final int mode;

    public ListenerRunnable(PurchasesUpdateListener purchaseListener) {
        this.mode = 0;
        this.target = purchaseListener;
    }

    public ListenerRunnable(d2_2$a runnable) {
        this.mode = 1;
        // A weak reference, so this Runnable does not keep the wrapped one reachable.
        this.target = new WeakReference<>(runnable);
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                PurchaseListener purchaseListener = (PurchaseListener) this.target;
                purchaseListener.onPurchasesUpdated(BillingResults.EMPTY_RESULT, zzu.zzl());
                break;
            default:
                Object runnable = ((WeakReference) this.target).get();
                if (runnable != null) {
                    ((Runnable) runnable).run();
                }
                break;
        }
    }
}
