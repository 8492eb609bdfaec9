// Stand-in for Play Billing's com.android.billingclient.api.ProxyBillingActivity: starts the store's
// BUY_INTENT for a result and broadcasts that result as PURCHASES_UPDATED to this app.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    static final int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            sendResult(6, null);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // With no answer from the store, backing out counts as cancelled, anything else as an error.
            sendResult(resultCode == RESULT_CANCELED ? 1 : 6, data != null ? data.getExtras() : null);
            finish();
        }
    }

    private void sendResult(int responseCode, Bundle storeExtras) {
        Intent broadcast = new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(getPackageName());
        broadcast.putExtra("RESPONSE_CODE", responseCode);
        if (storeExtras != null) {
            broadcast.putExtras(storeExtras);
        }
        sendBroadcast(broadcast);
    }
}
