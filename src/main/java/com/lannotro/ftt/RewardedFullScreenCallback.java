/*
 * Follows the show lifecycle of the rewarded ad in adSupport.rewardedAd. Every provider index here
 * comes from adSources[AD_REWARDED_VIDEO], which is stored when the ad loads or pays, so no method
 * here reads rewardedAd itself. When the ad shows, screenState and the saved video status are set
 * to AD_STATE_ADONSCREEN. On dismissal, it drops the ad, sets both values to 3 and requests loads.
 * On a failed show, it drops the ad and reports through cacheRewardedVideoFailed and
 * OnVideoAdError.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class RewardedFullScreenCallback extends FullScreenContentCallback {
    public final RewardedLoadCallback loadCallback;

    public RewardedFullScreenCallback(RewardedLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // adSources[0] holds the mediation adapter class name, so it can be mapped to a provider
        // index.
        FTTJNI.OnVideoAdEnd(FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.adSources[FTTAdSupport.AD_REWARDED_VIDEO]));
        loadCallback.adSupport.rewardedAd = null;
        Log.d("FTTAdSupport", "AdMob onAdDismissedFullScreenContent");
        loadCallback.adSupport.adStates[FTTAdSupport.AD_REWARDED_VIDEO] = FTTAdSupport.AdLoadState.NONE;
        loadCallback.adSupport.screenState = 3;
        FTTJNI.SaveVideoStatus(3);
        loadCallback.adSupport.requestLoads(true, false);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The provider index is computed once and used by both failure reports below; clearing
        // rewardedAd does not touch adSources, so the order of these steps does not matter here.
        int providerIndex = FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.adSources[FTTAdSupport.AD_REWARDED_VIDEO]);
        Log.d("FTTAdSupport", "onAdFailedToShowFullScreenContent");
        loadCallback.adSupport.rewardedAd = null;
        loadCallback.adSupport.adStates[FTTAdSupport.AD_REWARDED_VIDEO] = FTTAdSupport.AdLoadState.NONE;
        FTTJNI.cacheRewardedVideoFailed(providerIndex, loadCallback.adSupport.pendingRewardSlot, adError.getCode(), FTTAdSupport.AD_ADMOB);
        FTTJNI.OnVideoAdError(providerIndex, adError.getCode(), adError.getMessage());
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("FTTAdSupport", "AdMob onAdShowedFullScreenContent");
        loadCallback.adSupport.screenState = FTTAdSupport.AD_STATE_ADONSCREEN;
        FTTJNI.SaveVideoStatus(FTTAdSupport.AD_STATE_ADONSCREEN);
        FTTJNI.OnVideoAdPlay(FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.adSources[FTTAdSupport.AD_REWARDED_VIDEO]));
    }
}
