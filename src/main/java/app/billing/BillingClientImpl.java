/*
 * Central state of the billing client. The constructor keeps the application context and creates a
 * BroadcastRegistrar, whose BroadcastManager reports purchase updates to the given listener.
 * BillingServiceConnection writes service, connectionState and the feature flags when the store
 * connects or fails. isReady and getErrorResult read that state to decide whether a call may
 * proceed. Service calls run on a lazily created worker pool through submitAsync, each with a
 * delayed timeout on a handler. postResult reports results on the main looper.
 */
package app.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import billing.PurchasesUpdatedListener;
import broadcast.BroadcastRegistrar;

/**
 * The client side of the store's billing service: connection state (0 disconnected, 1 connecting,
 * 2 connected, 3 closed), the bound service, the features it supports, and the worker threads
 * that call it.
 */
public final class BillingClientImpl {
    public final Context context;
    public final boolean enablePendingPurchases;
    public final String billingLibraryVersion = "6.0.1";
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BroadcastRegistrar broadcastHolder;
    /**
     * Written by BillingServiceConnection: 2 after a successful connect, 0 when the connect or
     * version probe fails.
     */
    public volatile int connectionState;
    public volatile IInAppBillingService service;
    public volatile BillingServiceConnection serviceConnection;
    /**
     * These flags stay false until onServiceConnected derives them from the highest API version
     * the service supports.
     */
    public boolean subscriptionsSupported;
    public boolean extraParamsSupported;
    public boolean pendingPurchasesSupported;
    public boolean priceChangeSupported;
    public boolean buyIntentExtrasSupported;
    public boolean multiItemSupported;
    public boolean skuPackageNameSupported;
    public boolean productDetailsSupported;
    public boolean offerIdTokenSupported;
    /**
     * Created on the first submitAsync and reused afterwards. It is only touched inside that
     * synchronized method.
     */
    private ExecutorService executor;

    /** enablePendingPurchases is sent to the service as extra params of the purchases query. */
    public BillingClientImpl(boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.enablePendingPurchases = enablePendingPurchases;
        // Keeps the application context, so the client does not hold on to an activity that was
        // passed in.
        this.context = context.getApplicationContext();
        this.broadcastHolder = new BroadcastRegistrar(this.context, listener);
    }

    public final boolean isReady() {
        // Requires all three fields. State 2 alone is not enough, because service and
        // serviceConnection are set separately from the state.
        return connectionState == 2 && service != null && serviceConnection != null;
    }

    public final Handler getMainHandler() {
        return handler;
    }

    /** SERVICE_DISCONNECTED while not connected, ERROR otherwise. */
    public final BillingResult getErrorResult() {
        // Connecting (1) and connected (2) both map to ERROR, so a caller that fails mid-connect
        // gets the generic error.
        return (connectionState == 0 || connectionState == 3) ? BillingResults.SERVICE_DISCONNECTED : BillingResults.ERROR;
    }

    /** Hands the result to the purchases-updated listener on the main thread. */
    public final void postResult(BillingResult billingResult) {
        handler.post(new ResultDispatchRunnable(this, billingResult, 0));
    }

    /**
     * Runs the callable on a worker thread. If it is still running at 95% of the timeout, it is
     * cancelled and onTimeout runs on the handler. Returns null when the task cannot be started.
     */
    public final synchronized Future submitAsync(Callable callable, long timeout, Runnable onTimeout, Handler handler) {
        if (executor == null) {
            // A cached pool starts threads on demand and reuses idle ones. Each thread comes from
            // BillingThreadFactory.
            executor = Executors.newCachedThreadPool(new BillingThreadFactory());
        }
        try {
            Future future = executor.submit(callable);
            // The delay uses the handler parameter, which shadows the main-looper field. A 30000
            // ms timeout fires at 28500 ms, and a 1001 ms timeout truncates to 950 ms.
            handler.postDelayed(new TaskRunnable(future, onTimeout, 0), (long) (timeout * 0.95d));
            return future;
        } catch (Exception e) {
            // If submit throws, no timeout runnable has been posted yet, and the caller gets null
            // instead of a Future.
            zzb.zzp("BillingClient", "The task could not be started.", e);
            return null;
        }
    }
}
