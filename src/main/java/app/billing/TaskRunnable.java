/*
 * Runnable whose mode, fixed at construction, picks one of three jobs. Mode 0 acts as a timeout:
 * if a Future is still running, it is cancelled with interruption and an optional fallback
 * runnable runs. Mode 1 notifies each UpdateListener in the target's d set while holding the
 * target's lock. Other modes forward three fields of an update object to a method of the target's
 * a field.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.play.core.assetpacks.p1;
import com.google.android.play.core.assetpacks.q1_2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Future;

import listeners.UpdateListener;

public final class TaskRunnable implements Runnable {
    public final Object task;
    public final Object listener;
    public final int mode;

    public TaskRunnable(Object task, Object listener, int mode) {
        this.mode = mode;
        this.task = task;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                Future future = (Future) this.task;
                Runnable runnable = (Runnable) this.listener;
                // A task that already finished or was cancelled is left alone, and the fallback
                // does not run.
                if (future.isDone() || future.isCancelled()) {
                    return;
                }
                // Cancellation comes first, so in this branch the fallback runs only after the
                // task has been asked to stop.
                future.cancel(true);
                zzb.zzo("BillingClient", "Async task is taking too long, cancel it!");
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 1:
                com.google.android.play.core.assetpacks.v_2 listenerOwner = (com.google.android.play.core.assetpacks.v_2) this.task;
                synchronized (listenerOwner) {
                    // Iterate over a copy so listeners may change the set while being notified.
                    Iterator it = new HashSet(listenerOwner.d).iterator();
                    while (it.hasNext()) {
                        ((UpdateListener) it.next()).onUpdate();
                    }
                }
                return;
            default:
                q1_2 dispatcher = (q1_2) this.task;
                p1 update = (p1) this.listener;
                dispatcher.getClass();
                String name = (String) update.d;
                long value = update.f;
                dispatcher.a.a(update.e, value, name);
        }
    }
}
