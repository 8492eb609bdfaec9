// Stand-in for Play Billing's internal helper com.google.android.gms.internal.play_billing.zzb:
// logging, reading a service Bundle's response code and debug message, and building the extra
// Bundles sent with each service call.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import app.billing.PurchaseRecord;
import billing.BillingFlowParams;

public final class zzb {
    private zzb() {}

    public static void zzn(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void zzo(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void zzp(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    /** RESPONSE_CODE of the bundle: 0 when absent, 6 (ERROR) for no bundle or an unknown type. */
    public static int zzb(Bundle bundle, String tag) {
        if (bundle == null) {
            zzo(tag, "No bundle came back.");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            zzn(tag, "No response code: taken as OK.");
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return ((Long) code).intValue();
        }
        zzo(tag, "Response code of an unknown type: " + code.getClass().getName());
        return 6;
    }

    /** DEBUG_MESSAGE of the bundle, "" when absent. */
    public static String zzk(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        Object message = bundle.get("DEBUG_MESSAGE");
        return message instanceof String ? (String) message : "";
    }

    /** Extras of a consume call. */
    public static Bundle zzd(PurchaseRecord record, boolean extrasSupported, String libraryVersion) {
        Bundle bundle = new Bundle();
        if (extrasSupported) {
            bundle.putString("playBillingLibraryVersion", libraryVersion);
        }
        return bundle;
    }

    /** Extras of a buy intent call. */
    public static Bundle zzf(BillingFlowParams params, boolean buyIntentExtras, boolean pendingPurchases, boolean priceChange, String libraryVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("playBillingLibraryVersion", libraryVersion);
        if (params.subscriptionUpdateParams.replacementMode != 0) {
            bundle.putInt("prorationMode", params.subscriptionUpdateParams.replacementMode);
        }
        if (params.personalizedOffer) {
            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
        }
        if (pendingPurchases) {
            bundle.putBoolean("enablePendingPurchases", true);
        }
        return bundle;
    }

    /** Extras of a product details call for one chunk of products. */
    public static Bundle zzg(String libraryVersion, ArrayList products, String unused) {
        Bundle bundle = new Bundle();
        bundle.putString("playBillingLibraryVersion", libraryVersion);
        return bundle;
    }

    /** Extras of a purchases query. */
    public static Bundle zzh(boolean extrasSupported, boolean enablePendingPurchases, String libraryVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("playBillingLibraryVersion", libraryVersion);
        if (extrasSupported && enablePendingPurchases) {
            bundle.putBoolean("enablePendingPurchases", true);
        }
        return bundle;
    }
}
