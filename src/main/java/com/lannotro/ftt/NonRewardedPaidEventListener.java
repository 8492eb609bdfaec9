/*
 * Handles a paid impression of the non-rewarded video: it logs the impression with the label
 * NonRewarded, reports it to Adjust, fills the pending revenue fields of AD_NON_REWARDED_VIDEO and
 * sends the pingback for that slot.
 */
package com.lannotro.ftt;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public final class NonRewardedPaidEventListener implements OnPaidEventListener {
    public final NonRewardedLoadCallback loadCallback;

    public NonRewardedPaidEventListener(NonRewardedLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The adapter name and ad unit are taken from adSupport.nonRewardedVideo when the event
        // arrives, not from an ad reference kept by this listener.
        FTTAdSupport.logPaidAdImpression(loadCallback.adSupport, adValue, loadCallback.adSupport.nonRewardedVideo.getResponseInfo().getMediationAdapterClassName(), "NonRewarded", loadCallback.adSupport.nonRewardedVideo.getAdUnitId());

        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
        Adjust.trackAdRevenue(adRevenue);

        loadCallback.adSupport.pendingPrecisions[FTTAdSupport.AD_NON_REWARDED_VIDEO] = adValue.getPrecisionType();
        loadCallback.adSupport.adSources[FTTAdSupport.AD_NON_REWARDED_VIDEO] = loadCallback.adSupport.nonRewardedVideo.getResponseInfo().getMediationAdapterClassName();
        loadCallback.adSupport.pendingCurrencyCodes[FTTAdSupport.AD_NON_REWARDED_VIDEO] = adValue.getCurrencyCode();
        // Micros are converted to currency units as a double, so 1500000 micros become 1.5.
        loadCallback.adSupport.pendingValues[FTTAdSupport.AD_NON_REWARDED_VIDEO] = adValue.getValueMicros() / 1000000.0;
        FTTAdSupport.sendInterstitialPingback(loadCallback.adSupport, FTTAdSupport.AD_NON_REWARDED_VIDEO);
    }
}
