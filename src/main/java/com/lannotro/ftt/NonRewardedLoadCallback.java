/*
 * Receives the outcome of a non-rewarded video load started by AdLoadTask and records it in the
 * AD_NON_REWARDED_VIDEO slot of the shared FTTAdSupport. On failure, it reports to FTTJNI first,
 * then clears nonRewardedVideo, resets the slot to NONE and records the failure time. On success,
 * it stores the ad, marks it LOADED, reports the provider index and attaches the paid-event and
 * full-screen listeners, which read the ad back through adSupport.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class NonRewardedLoadCallback extends InterstitialAdLoadCallback {
    public final FTTAdSupport adSupport;

    public NonRewardedLoadCallback(FTTAdSupport adSupport) {
        this.adSupport = adSupport;
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError loadAdError) {
        ResponseInfo responseInfo = loadAdError.getResponseInfo();
        // When there is no response info, the provider index is -1.
        final int providerIndex = (responseInfo != null) ? FTTAdSupport.providerIndexFromName(adSupport, responseInfo.getMediationAdapterClassName()) : -1;
        FTTJNI.OnNonRewardedVideoLoadFail(providerIndex, loadAdError.getCode(), loadAdError.getMessage());
        Log.d("FTTAdSupport", loadAdError.getMessage());
        adSupport.nonRewardedVideo = null;
        adSupport.adStates[FTTAdSupport.AD_NON_REWARDED_VIDEO] = FTTAdSupport.AdLoadState.NONE;
        adSupport.timestamps[FTTAdSupport.AD_NON_REWARDED_VIDEO] = System.currentTimeMillis();
    }

    @Override
    public void onAdLoaded(final InterstitialAd ad) {
        adSupport.nonRewardedVideo = ad;
        Log.d("FTTAdSupport", "Ad was loaded.");
        adSupport.adStates[FTTAdSupport.AD_NON_REWARDED_VIDEO] = FTTAdSupport.AdLoadState.LOADED;
        final int providerIndex;
        if (adSupport.nonRewardedVideo.getResponseInfo() != null) {
            providerIndex = FTTAdSupport.providerIndexFromName(adSupport, adSupport.nonRewardedVideo.getResponseInfo().getMediationAdapterClassName());
            adSupport.nonRewardedVideo.getResponseInfo().getMediationAdapterClassName();
        } else {
            providerIndex = -1;
        }
        FTTJNI.OnNonRewardedVideoLoadSuccess(providerIndex);
        // Both listeners are registered after the success report and read nonRewardedVideo through
        // this callback's adSupport, so that field has to stay set until they run.
        adSupport.nonRewardedVideo.setOnPaidEventListener(new NonRewardedPaidEventListener(this));
        adSupport.nonRewardedVideo.setFullScreenContentCallback(new NonRewardedFullScreenCallback(this));
    }
}
