package com.lannotro.ftt;

import com.android.billingclient.api.Purchase;

import java.util.List;

public final class PurchasesUpdateListener implements q1.m_2 {

    public final void a(final q1.f_2 result, final List<Purchase> purchases)
    {
        if ((result == null) && (result.a == 0))
        {
            return;
        }
        final FTTMainActivity ma = FTTMainActivity.instance;
        // FTTIAP state is updated on the UI thread.
        ma.runOnUiThread(new Runnable(){
            @Override 
            public void run(){
                // Handled only when result.a is 0 and the list is non-empty. The purchases are
                // stored and flagged as pending, and a purchase waiting in pendingPurchaseSku is
                // retried with Buy.
                if ((result.a == 0) && (purchases.size() > 0))
                {
                    FTTIAP.purchases = purchases;
                    FTTIAP.SetPendingPurchaseUpdate(true);
                    String pendingPurchaseSku = FTTIAP.pendingPurchaseSku;
                    if(pendingPurchaseSku != null)
                    {
                        FTTIAP.Buy(pendingPurchaseSku);
                    }
                }
            }
        });
    }

}
