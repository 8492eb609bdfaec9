/*
 * Handles a paid impression of the current interstitial. It logs the impression through
 * FTTAdSupport, reports the revenue to Adjust, stores precision, adapter name, currency and value
 * in the AD_INTERSTITIAL slot, then sends the interstitial pingback.
 */
package com.lannotro.ftt;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public final class InterstitialPaidEventListener implements OnPaidEventListener {
    public final InterstitialLoadCallback loadCallback;

    public InterstitialPaidEventListener(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        FTTAdSupport.logPaidAdImpression(loadCallback.adSupport, adValue, loadCallback.adSupport.interstitialAd.getResponseInfo().getMediationAdapterClassName(), "Interstitial", loadCallback.adSupport.interstitialAd.getAdUnitId());

        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        // AdMob reports revenue in micros, and dividing by the double 1000000.0 keeps the
        // fraction, so 2500 micros become 0.0025 rather than an integer 0.
        adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
        Adjust.trackAdRevenue(adRevenue);

        loadCallback.adSupport.pendingPrecisions[FTTAdSupport.AD_INTERSTITIAL] = adValue.getPrecisionType();
        loadCallback.adSupport.adSources[FTTAdSupport.AD_INTERSTITIAL] = loadCallback.adSupport.interstitialAd.getResponseInfo().getMediationAdapterClassName();
        loadCallback.adSupport.pendingCurrencyCodes[FTTAdSupport.AD_INTERSTITIAL] = adValue.getCurrencyCode();
        loadCallback.adSupport.pendingValues[FTTAdSupport.AD_INTERSTITIAL] = adValue.getValueMicros() / 1000000.0;
        // The pingback is sent last, so the pending fields above already hold this event's values
        // when it is called.
        FTTAdSupport.sendInterstitialPingback(loadCallback.adSupport, FTTAdSupport.AD_INTERSTITIAL);
    }
}
