package com.lannotro.ftt;

import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Starts one ad load. adType picks the slot index used by every per-slot array in adSupport: 0
 * rewarded, 1 non-rewarded, 2 interstitial. Any other value does nothing.
 */
public final class AdLoadTask implements Runnable {
    public final FTTAdSupport adSupport;
    public final int adType;

    public AdLoadTask(FTTAdSupport adSupport, int adType) {
        this.adSupport = adSupport;
        this.adType = adType;
    }

    @Override
    public final void run() {
        switch (adType) {
            case FTTAdSupport.AD_REWARDED_VIDEO:
                // Rewarded
                FTTJNI.OnVideoLoadStart();

                Bundle extras = new Bundle();
                // "npa" = "1" requests non-personalised ads
                extras.putString("npa", adSupport.personalisedAdsEnabled ? "0" : "1");
                AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

                // Resets slot 0's paid-event values before the new load so they can't be read
                // against the new ad; -1 and "" mean no paid event yet.
                adSupport.pendingPrecisions[FTTAdSupport.AD_REWARDED_VIDEO] = -1;
                adSupport.pendingValues[FTTAdSupport.AD_REWARDED_VIDEO] = -1.0;
                adSupport.pendingCurrencyCodes[FTTAdSupport.AD_REWARDED_VIDEO] = "";
                adSupport.adSources[FTTAdSupport.AD_REWARDED_VIDEO] = "";

                // Times only the synchronous part of load(); the ad itself arrives later through
                // the callback.
                long startTime = System.currentTimeMillis();
                RewardedAd.load(FTTMainActivity.instance, adSupport.lastShownId, adRequest, new RewardedLoadCallback(adSupport));

                long loadTime = System.currentTimeMillis() - startTime;
                Log.d("FTTAdSupport", "mRewardedVideoAd.load blocking part took " + loadTime);
                break;

            case FTTAdSupport.AD_NON_REWARDED_VIDEO:
                 // Non-rewarded video
                 FTTJNI.OnNonRewardedVideoLoadStart();

                 Bundle extras2 = new Bundle();
                 extras2.putString("npa", adSupport.personalisedAdsEnabled ? "0" : "1");
                 AdRequest adRequest2 = new AdRequest.Builder()
                     .addNetworkExtrasBundle(AdMobAdapter.class, extras2)
                     .build();

                 // Same reset as slot 0, for slot 1.
                 adSupport.pendingPrecisions[FTTAdSupport.AD_NON_REWARDED_VIDEO] = -1;
                 adSupport.pendingValues[FTTAdSupport.AD_NON_REWARDED_VIDEO] = -1.0;
                 adSupport.pendingCurrencyCodes[FTTAdSupport.AD_NON_REWARDED_VIDEO] = "";
                 adSupport.adSources[FTTAdSupport.AD_NON_REWARDED_VIDEO] = "";

                 long startTime2 = System.currentTimeMillis();
                 InterstitialAd.load(FTTMainActivity.instance, adSupport.lastLoadedId, adRequest2, new NonRewardedLoadCallback(adSupport));

                 long loadTime2 = System.currentTimeMillis() - startTime2;
                 Log.d("FTTAdSupport", "mNonRewardedVideoAd.load blocking part took " + loadTime2);
                 break;

            case FTTAdSupport.AD_INTERSTITIAL:
                 // Interstitial
                 FTTJNI.OnInterstitialLoadStart();

                 Bundle extras3 = new Bundle();
                 extras3.putString("npa", adSupport.personalisedAdsEnabled ? "0" : "1");
                 AdRequest adRequest3 = new AdRequest.Builder()
                     .addNetworkExtrasBundle(AdMobAdapter.class, extras3)
                     .build();

                 // Same reset as slot 0, for slot 2.
                 adSupport.pendingPrecisions[FTTAdSupport.AD_INTERSTITIAL] = -1;
                 adSupport.pendingValues[FTTAdSupport.AD_INTERSTITIAL] = -1.0;
                 adSupport.pendingCurrencyCodes[FTTAdSupport.AD_INTERSTITIAL] = "";
                 adSupport.adSources[FTTAdSupport.AD_INTERSTITIAL] = "";

                 long startTime3 = System.currentTimeMillis();
                 // Slots 1 and 2 both use InterstitialAd.load; only the callback class decides
                 // which slot receives the result.
                 InterstitialAd.load(FTTMainActivity.instance, adSupport.lastLoadedId, adRequest3, new InterstitialLoadCallback(adSupport));

                 long loadTime3 = System.currentTimeMillis() - startTime3;
                 Log.d("FTTAdSupport", "mInterstitialAd.load blocking part took " + loadTime3);
                 break;
        }
    }
}
