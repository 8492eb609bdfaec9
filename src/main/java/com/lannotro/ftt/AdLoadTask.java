/*
 * Starts one AdMob load for the slot picked by adType and does not wait for its result, which
 * arrives later through the load callback it registers. Each branch tells FTTJNI a load has begun
 * and builds an AdRequest whose npa extra follows adSupport.personalisedAdsEnabled. It then resets
 * that slot's pending revenue fields and calls the SDK load with a callback holding the same
 * FTTAdSupport. Those callbacks write the loaded ad, its state and later its revenue back into
 * adSupport's shared arrays, indexed by the same slot constant. The non-rewarded and interstitial
 * slots both load an InterstitialAd and differ only in slot index and callback class.
 */
package com.lannotro.ftt;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class AdLoadTask implements Runnable {
    public final FTTAdSupport adSupport;
    public final int adType;

    public AdLoadTask(FTTAdSupport adSupport, int adType) {
        this.adSupport = adSupport;
        this.adType = adType;
    }

    @Override
    public final void run() {
        // An adType outside the three slot constants matches no case, so run returns without
        // loading or notifying anything.
        switch (adType) {
            case FTTAdSupport.AD_REWARDED_VIDEO:
                // Rewarded
                FTTJNI.OnVideoLoadStart();

                // A new Bundle is built on every run, so personalisedAdsEnabled is read at request
                // time and a consent change takes effect on the next load.
                Bundle extras = new Bundle();
                // "npa" = "1" requests non-personalised ads
                extras.putString("npa", adSupport.personalisedAdsEnabled ? "0" : "1");
                AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

                // The values -1, -1.0 and "" mark the slot as having no paid event yet; the
                // paid-event listener replaces them, so resetting here keeps revenue from an
                // earlier ad out of the next one.
                adSupport.pendingPrecisions[FTTAdSupport.AD_REWARDED_VIDEO] = -1;
                adSupport.pendingValues[FTTAdSupport.AD_REWARDED_VIDEO] = -1.0;
                adSupport.pendingCurrencyCodes[FTTAdSupport.AD_REWARDED_VIDEO] = "";
                adSupport.adSources[FTTAdSupport.AD_REWARDED_VIDEO] = "";

                // The logged time covers only the synchronous part of load; success or failure
                // reaches RewardedLoadCallback afterwards.
                long startTime = System.currentTimeMillis();
                RewardedAd.load(FTTMainActivity.instance, adSupport.lastShownId, adRequest, new RewardedLoadCallback(adSupport));

                Log.d("FTTAdSupport", "mRewardedVideoAd.load blocking part took " + (System.currentTimeMillis() - startTime));
                break;

            case FTTAdSupport.AD_NON_REWARDED_VIDEO:
                 // Non-rewarded video
                 FTTJNI.OnNonRewardedVideoLoadStart();

                 Bundle nonRewardedExtras = new Bundle();
                 nonRewardedExtras.putString("npa", adSupport.personalisedAdsEnabled ? "0" : "1");
                 AdRequest nonRewardedRequest = new AdRequest.Builder()
                     .addNetworkExtrasBundle(AdMobAdapter.class, nonRewardedExtras)
                     .build();

                 adSupport.pendingPrecisions[FTTAdSupport.AD_NON_REWARDED_VIDEO] = -1;
                 adSupport.pendingValues[FTTAdSupport.AD_NON_REWARDED_VIDEO] = -1.0;
                 adSupport.pendingCurrencyCodes[FTTAdSupport.AD_NON_REWARDED_VIDEO] = "";
                 adSupport.adSources[FTTAdSupport.AD_NON_REWARDED_VIDEO] = "";

                 long nonRewardedStartTime = System.currentTimeMillis();
                 // InterstitialAd is loaded with NonRewardedLoadCallback, so the result is stored
                 // in nonRewardedVideo rather than interstitialAd.
                 InterstitialAd.load(FTTMainActivity.instance, adSupport.lastLoadedId, nonRewardedRequest, new NonRewardedLoadCallback(adSupport));

                 Log.d("FTTAdSupport", "mNonRewardedVideoAd.load blocking part took " + (System.currentTimeMillis() - nonRewardedStartTime));
                 break;

            case FTTAdSupport.AD_INTERSTITIAL:
                 // Interstitial
                 FTTJNI.OnInterstitialLoadStart();

                 Bundle interstitialExtras = new Bundle();
                 interstitialExtras.putString("npa", adSupport.personalisedAdsEnabled ? "0" : "1");
                 AdRequest interstitialRequest = new AdRequest.Builder()
                     .addNetworkExtrasBundle(AdMobAdapter.class, interstitialExtras)
                     .build();

                 adSupport.pendingPrecisions[FTTAdSupport.AD_INTERSTITIAL] = -1;
                 adSupport.pendingValues[FTTAdSupport.AD_INTERSTITIAL] = -1.0;
                 adSupport.pendingCurrencyCodes[FTTAdSupport.AD_INTERSTITIAL] = "";
                 adSupport.adSources[FTTAdSupport.AD_INTERSTITIAL] = "";

                 long interstitialStartTime = System.currentTimeMillis();
                 InterstitialAd.load(FTTMainActivity.instance, adSupport.lastLoadedId, interstitialRequest, new InterstitialLoadCallback(adSupport));

                 Log.d("FTTAdSupport", "mInterstitialAd.load blocking part took " + (System.currentTimeMillis() - interstitialStartTime));
                 break;
        }
    }
}
