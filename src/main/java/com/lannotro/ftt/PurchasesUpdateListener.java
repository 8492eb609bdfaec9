package com.lannotro.ftt;

import com.android.billingclient.api.Purchase;

import java.util.List;

import app.billing.BillingResult;
import app.billing.PurchaseListener;

public final class PurchasesUpdateListener implements PurchaseListener {

    public final void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases)
    {
        if ((result == null) && (result.responseCode == 0))
        {
            return;
        }
        final FTTMainActivity ma = FTTMainActivity.instance;
        // FTTIAP state is updated on the UI thread.
        ma.runOnUiThread(new Runnable(){
            @Override 
            public void run(){
                // Handled only when result.responseCode is 0 and the list is non-empty. The
                // purchases are stored and flagged as pending, and a purchase waiting in
                // pendingBuySku is retried with Buy.
                if ((result.responseCode == 0) && (purchases.size() > 0))
                {
                    FTTIAP.purchases = purchases;
                    FTTIAP.SetPendingPurchaseUpdate(true);
                    String pendingPurchaseSku = FTTIAP.pendingBuySku;
                    if(pendingPurchaseSku != null)
                    {
                        FTTIAP.Buy(pendingPurchaseSku);
                    }
                }
            }
        });
    }

}
