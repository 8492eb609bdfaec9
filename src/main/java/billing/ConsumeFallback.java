/*
 * Timeout runnable for a consume, posted from submitAsync as the onTimeout step.
 */
package billing;

import app.billing.BillingResults;
import app.billing.ConsumeListener;
import app.billing.PurchaseRecord;

/**
 * Runs when a consume took too long: tells the listener the service timed out.
 */
public final class ConsumeFallback implements Runnable {
    public final ConsumeListener listener;
    public final PurchaseRecord record;
    public final int mode;

    public ConsumeFallback(ConsumeListener listener, PurchaseRecord record, int mode) {
        this.listener = listener;
        this.record = record;
        this.mode = mode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only the listener is used: record and mode are not read. The result is the shared
        // SERVICE_TIMEOUT instance.
        listener.onConsumeResponse(BillingResults.SERVICE_TIMEOUT);
    }
}
