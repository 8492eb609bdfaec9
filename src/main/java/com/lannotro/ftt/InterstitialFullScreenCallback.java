/*
 * Reacts to the show lifecycle of the interstitial in adSupport.interstitialAd, which it reaches
 * through the InterstitialLoadCallback that registered it. When the ad shows, it reports the play
 * and saves the interstitial status as true. On dismissal or a failed show, it reports to FTTJNI,
 * drops the ad, sets the slot back to NONE, clears interstitialShown and asks for a new
 * interstitial straight away. Each report takes its provider index from the ad's response info and
 * uses -1 when there is none.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class InterstitialFullScreenCallback extends FullScreenContentCallback {
    public final InterstitialLoadCallback loadCallback;

    public InterstitialFullScreenCallback(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The provider index is read from interstitialAd before it is cleared.
        FTTJNI.OnInterstitialEnd((loadCallback.adSupport.interstitialAd.getResponseInfo() != null) ? FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.interstitialAd.getResponseInfo().getMediationAdapterClassName()) : -1);
        // The dismissed ad is dropped before the reload request, so the field holds no stale ad
        // while the next one loads.
        loadCallback.adSupport.interstitialAd = null;
        Log.d("FTTAdSupport", "AdMob onAdDismissedFullScreenContent");
        FTTAdSupport.sendInterstitialPingback(loadCallback.adSupport, FTTAdSupport.AD_INTERSTITIAL);
        FTTJNI.SaveInterstitialStatus(false);
        loadCallback.adSupport.interstitialShown = false;
        loadCallback.adSupport.adStates[FTTAdSupport.AD_INTERSTITIAL] = FTTAdSupport.AdLoadState.NONE;
        loadCallback.adSupport.LoadAdMobInterstitial();
        FTTJNI.interstitialClosed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Unlike dismissal, a failed show sends no pingback and does not save the interstitial
        // status.
        FTTJNI.OnInterstitialError((loadCallback.adSupport.interstitialAd.getResponseInfo() != null) ? FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.interstitialAd.getResponseInfo().getMediationAdapterClassName()) : -1, adError.getCode(), adError.getMessage());
        Log.d("FTTAdSupport", "onAdFailedToShowFullScreenContent");
        loadCallback.adSupport.interstitialAd = null;
        loadCallback.adSupport.interstitialShown = false;
        loadCallback.adSupport.adStates[FTTAdSupport.AD_INTERSTITIAL] = FTTAdSupport.AdLoadState.NONE;
        loadCallback.adSupport.LoadAdMobInterstitial();
        FTTJNI.interstitialClosed();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        FTTJNI.OnInterstitialPlay((loadCallback.adSupport.interstitialAd.getResponseInfo() != null) ? FTTAdSupport.providerIndexFromName(loadCallback.adSupport, loadCallback.adSupport.interstitialAd.getResponseInfo().getMediationAdapterClassName()) : -1);
        Log.d("FTTAdSupport", "AdMob onAdShowedFullScreenContent");
        FTTJNI.SaveInterstitialStatus(true);
    }
}
