// Stand-in for the Play Store's purchase screen, the target of the BUY_INTENT its billing service
// hands out: nothing is paid here, so every buy flow ends cancelled by the user.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once as cancelled, where the Play Store shows its purchase screen and waits
        // for the user.
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)
                .putExtra("DEBUG_MESSAGE", "Purchase of " + getIntent().getStringExtra("sku") + " was not paid."));
        finish();
    }
}
