/*
 * Receives the outcome of a rewarded load started by AdLoadTask and records it in the
 * AD_REWARDED_VIDEO slot of the shared FTTAdSupport. Both outcomes report to FTTJNI twice: once
 * through the cache-result call tagged with pendingRewardSlot and AD_ADMOB, and once through the
 * video load event. On success, the adapter name is saved in adSources so the full-screen
 * callbacks can map it to a provider without the ad. The paid-event and full-screen listeners are
 * attached last.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    public final FTTAdSupport adSupport;

    public RewardedLoadCallback(FTTAdSupport adSupport) {
        this.adSupport = adSupport;
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError loadAdError) {
        ResponseInfo responseInfo = loadAdError.getResponseInfo();
        // When there is no response info, the provider index is -1 in both reports below.
        final int providerIndex = responseInfo != null ? FTTAdSupport.providerIndexFromName(adSupport, responseInfo.getMediationAdapterClassName()) : -1;
        Log.d("FTTAdSupport", loadAdError.getMessage());
        adSupport.rewardedAd = null;
        adSupport.adStates[FTTAdSupport.AD_REWARDED_VIDEO] = FTTAdSupport.AdLoadState.NONE;
        // The failure time is recorded before the reports, and only on failure.
        adSupport.timestamps[FTTAdSupport.AD_REWARDED_VIDEO] = System.currentTimeMillis();
        FTTJNI.cacheRewardedVideoFailed(providerIndex, adSupport.pendingRewardSlot, loadAdError.getCode(), FTTAdSupport.AD_ADMOB);
        FTTJNI.OnVideoLoadFail(providerIndex, loadAdError.getCode(), loadAdError.getMessage());
    }

    @Override
    public void onAdLoaded(final RewardedAd ad) {
        adSupport.rewardedAd = ad;
        Log.d("FTTAdSupport", "Ad was loaded.");
        ResponseInfo responseInfo = adSupport.rewardedAd.getResponseInfo();
        final int providerIndex;
        if (responseInfo != null) {
            String mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
            // When the response info is null, adSources[0] keeps the "" set by AdLoadTask.
            adSupport.adSources[FTTAdSupport.AD_REWARDED_VIDEO] = mediationAdapterClassName;
            providerIndex = FTTAdSupport.providerIndexFromName(adSupport, mediationAdapterClassName);
        } else {
            providerIndex = -1;
        }
        // LOADED is set, and rewardedAd is stored, before either success report is made.
        adSupport.adStates[FTTAdSupport.AD_REWARDED_VIDEO] = FTTAdSupport.AdLoadState.LOADED;
        FTTJNI.cacheRewardedVideoSucceeded(providerIndex, adSupport.pendingRewardSlot, FTTAdSupport.AD_ADMOB);
        FTTJNI.OnVideoLoadSuccess(providerIndex);
        adSupport.rewardedAd.setOnPaidEventListener(new RewardedPaidEventListener(this));
        adSupport.rewardedAd.setFullScreenContentCallback(new RewardedFullScreenCallback(this));
    }
}
