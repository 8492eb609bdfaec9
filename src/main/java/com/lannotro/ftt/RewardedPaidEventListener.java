/*
 * Handles a paid impression of the rewarded ad. It logs the impression with the label Rewarded,
 * reports the revenue to Adjust and fills the pending revenue fields of the rewarded slot; it
 * sends no pingback.
 */
package com.lannotro.ftt;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public final class RewardedPaidEventListener implements OnPaidEventListener {
    public final RewardedLoadCallback loadCallback;

    public RewardedPaidEventListener(RewardedLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        // The adapter name and ad unit are read from adSupport.rewardedAd as it stands when the
        // event arrives.
        FTTAdSupport.logPaidAdImpression(loadCallback.adSupport, adValue, loadCallback.adSupport.rewardedAd.getResponseInfo().getMediationAdapterClassName(), "Rewarded", loadCallback.adSupport.rewardedAd.getAdUnitId());

        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        // Dividing the long micros by 1000000.0 gives a double, so 750000 micros become 0.75 in
        // the given currency.
        adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
        Adjust.trackAdRevenue(adRevenue);

        // Overwrites the -1 and "" values that AdLoadTask set for slot 0.
        loadCallback.adSupport.pendingPrecisions[FTTAdSupport.AD_REWARDED_VIDEO] = adValue.getPrecisionType();
        loadCallback.adSupport.adSources[FTTAdSupport.AD_REWARDED_VIDEO] = loadCallback.adSupport.rewardedAd.getResponseInfo().getMediationAdapterClassName();
        loadCallback.adSupport.pendingCurrencyCodes[FTTAdSupport.AD_REWARDED_VIDEO] = adValue.getCurrencyCode();
        loadCallback.adSupport.pendingValues[FTTAdSupport.AD_REWARDED_VIDEO] = adValue.getValueMicros() / 1000000.0;
    }
}
