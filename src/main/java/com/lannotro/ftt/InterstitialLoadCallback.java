/*
 * Receives the outcome of an interstitial load started by AdLoadTask and records it in the
 * AD_INTERSTITIAL slot of the shared FTTAdSupport. On failure, it drops any held ad, resets the
 * slot to NONE, records the failure time and reports the error code and message. On success, it
 * stores the ad, marks the slot LOADED, clears interstitialLoading and attaches the paid-event and
 * full-screen listeners, which both reach adSupport through this callback.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final FTTAdSupport adSupport;

    public InterstitialLoadCallback(FTTAdSupport adSupport) {
        this.adSupport = adSupport;
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError loadAdError) {
        ResponseInfo responseInfo = loadAdError.getResponseInfo();
        // A null response info maps to -1.
        final int providerIndex = (responseInfo != null) ? FTTAdSupport.providerIndexFromName(adSupport, responseInfo.getMediationAdapterClassName()) : -1;
        Log.d("FTTAdSupport", loadAdError.getMessage());
        adSupport.interstitialAd = null;
        adSupport.adStates[FTTAdSupport.AD_INTERSTITIAL] = FTTAdSupport.AdLoadState.NONE;
        // Only failures record a time in timestamps; a successful load leaves the previous value
        // unchanged.
        adSupport.timestamps[FTTAdSupport.AD_INTERSTITIAL] = System.currentTimeMillis();
        FTTJNI.OnInterstitialLoadFail(providerIndex, loadAdError.getCode(), loadAdError.getMessage());
    }

    @Override
    public void onAdLoaded(final InterstitialAd ad) {
        adSupport.interstitialAd = ad;
        adSupport.interstitialLoading = false;
        Log.d("FTTAdSupport", "AdMob interstitial loaded.");
        adSupport.adStates[FTTAdSupport.AD_INTERSTITIAL] = FTTAdSupport.AdLoadState.LOADED;
        // The listeners are attached only after interstitialAd is set, because both read the ad
        // back through adSupport instead of keeping their own reference.
        adSupport.interstitialAd.setOnPaidEventListener(new InterstitialPaidEventListener(this));
        final int providerIndex;
        if (adSupport.interstitialAd.getResponseInfo() != null) {
            providerIndex = FTTAdSupport.providerIndexFromName(adSupport, adSupport.interstitialAd.getResponseInfo().getMediationAdapterClassName());
            adSupport.interstitialAd.getResponseInfo().getMediationAdapterClassName();
        } else {
            providerIndex = -1;
        }
        FTTJNI.OnInterstitialLoadSuccess(providerIndex);
        adSupport.interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(this));
    }
}
