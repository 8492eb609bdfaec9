/*
 * Follows the show lifecycle of the non-rewarded video, an InterstitialAd held in
 * adSupport.nonRewardedVideo. When it shows, screenState and the saved video status are set to
 * AD_STATE_ADONSCREEN and the interstitial status is saved as true. On dismissal, it reports the
 * end, clears the ad, sets screenState and the saved status to 3, calls rewardUser with 0 for this
 * slot and requests new loads. A failed show clears the ad and reports the failure through
 * cacheRewardedVideoFailed together with the pending reward slot.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class NonRewardedFullScreenCallback extends FullScreenContentCallback {
    public final NonRewardedLoadCallback loadCallback;

    public NonRewardedFullScreenCallback(NonRewardedLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        FTTJNI.OnNonRewardedVideoAdEnd((loadCallback.adSupport.nonRewardedVideo.getResponseInfo() != null) ? FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.nonRewardedVideo.getResponseInfo().getMediationAdapterClassName()) : -1);
        // The ad is cleared only after OnNonRewardedVideoAdEnd has read its response info;
        // swapping these two steps would dereference null.
        loadCallback.adSupport.nonRewardedVideo = null;
        Log.d("FTTAdSupport", "AdMob nonRewarded onAdDismissedFullScreenContent");
        loadCallback.adSupport.adStates[FTTAdSupport.AD_NON_REWARDED_VIDEO] = FTTAdSupport.AdLoadState.NONE;
        loadCallback.adSupport.screenState = 3;
        FTTJNI.SaveVideoStatus(3);
        FTTJNI.SaveInterstitialStatus(false);
        loadCallback.adSupport.rewardUser(0, FTTAdSupport.AD_NON_REWARDED_VIDEO);
        loadCallback.adSupport.requestLoads(false, true);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        FTTJNI.OnNonRewardedVideoAdError((loadCallback.adSupport.nonRewardedVideo.getResponseInfo() != null) ? FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.nonRewardedVideo.getResponseInfo().getMediationAdapterClassName()) : -1, adError.getCode(), adError.getMessage());
        Log.d("FTTAdSupport", "nonRewarded onAdFailedToShowFullScreenContent");
        // A failed show leaves screenState and the saved statuses unchanged and requests no
        // reload, unlike dismissal.
        loadCallback.adSupport.nonRewardedVideo = null;
        loadCallback.adSupport.adStates[FTTAdSupport.AD_NON_REWARDED_VIDEO] = FTTAdSupport.AdLoadState.NONE;
        FTTJNI.cacheRewardedVideoFailed(FTTAdSupport.AD_ADMOB, loadCallback.adSupport.pendingRewardSlot, adError.getCode(), -1);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        FTTJNI.OnNonRewardedVideoAdPlay((loadCallback.adSupport.nonRewardedVideo.getResponseInfo() != null) ? FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.nonRewardedVideo.getResponseInfo().getMediationAdapterClassName()) : -1);
        Log.d("FTTAdSupport", "AdMob nonRewarded onAdShowedFullScreenContent");
        loadCallback.adSupport.screenState = FTTAdSupport.AD_STATE_ADONSCREEN;
        FTTJNI.SaveVideoStatus(FTTAdSupport.AD_STATE_ADONSCREEN);
        FTTJNI.SaveInterstitialStatus(true);
    }
}
