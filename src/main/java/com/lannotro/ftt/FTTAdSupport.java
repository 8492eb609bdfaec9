/*
 * Tracks AdMob ad state for three slots (rewarded video, non-rewarded video and interstitial). It
 * turns game-side queries into load requests, show calls on the UI thread, and reward or revenue
 * reports to native code through FTTJNI. Queries only move a slot in adStates from NONE to
 * REQUESTED. No method here assigns the ad objects or moves a slot past REQUESTED, so a slot that
 * is not NONE ignores new requests. The per-slot arrays share the slot index, and their revenue
 * buffers use -1 and empty strings to mean no pending data, reset after each report. StartAdMob
 * and disableAds turn partner consent on or off, and shutdown makes the availability checks return
 * false.
 */
package com.lannotro.ftt;

import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

public abstract class FTTAdSupport {
    // Video states
    protected static final int AD_STATE_ANY_SCREEN = 0;
    /**
     * screenState holds one of these values; AdOnScreen is true only for 2, and disableAds resets
     * it to 0.
     */
    protected static final int AD_STATE_ADONSCREEN = 2;

    // Initialisation states
    public enum AdInitState {
        /**
         * NONE means the init sequence was never started. IsAdMobInitialised treats every other
         * value, UNINITIALIZED included, as initialised, and both InitialiseAdMob and disableAds
         * set UNINITIALIZED.
         */
        NONE,
        UNINITIALIZED,

        WEBVIEW_CLEARINGLOCK,
        WEBVIEW_CLEARLOCKDONE,
        WEBVIEW_INITIALIZING,
        WEBVIEW_DONE,

        ADMOB_INITIALIZING,

        INITIALIZED
    };

    // Ad slots
    protected static final int AD_REWARDED_VIDEO = 0;
    /**
     * Slot numbers index adStates, adSources and the pending revenue arrays, each of length three.
     * videoTypes maps a game video type onto slot 0, and any other value counts as non-rewarded.
     */
    protected static final int AD_NON_REWARDED_VIDEO = 1;
    protected static final int AD_INTERSTITIAL = 2;

    // Ad providers
    protected static final int AD_ADCOLONY = 0;
    protected static final int AD_UNITY = 1;
    protected static final int AD_APPLOVIN = 2;
    protected static final int AD_FACEBOOK = 3;
    protected static final int AD_ADMOB = 4;
    protected static final int AD_VUNGLE = 5;

    /**
     * Derives the provider from the rewarded slot's ad source. Returns -1 when no known name
     * appears, which includes the initial empty name.
     */
    public int GetRewardedAdProvider()
    {
        return providerIndexOf(adSources[AD_REWARDED_VIDEO]);
    }

    /**
     * Case-insensitive substring match where the first hit wins, so a name containing both "unity"
     * and "applovin" gives AD_UNITY. For example, "Unity_Rewarded" gives 1. A null name throws
     * NullPointerException.
     */
    public static int providerIndexOf(String adSource)
    {
        String name = adSource.toLowerCase();
        if (name.contains("adcolony")) return AD_ADCOLONY;
        else if (name.contains("unity")) return AD_UNITY;
        else if (name.contains("applovin")) return AD_APPLOVIN;
        else if (name.contains("facebook")) return AD_FACEBOOK;
        else if (name.contains("admob")) return AD_ADMOB;
        else if (name.contains("vungle")) return AD_VUNGLE;
        else return -1;
    }

    // note: applovin and unity map to 1 and 2 here, the other way round from providerIndexOf()
    public static int providerIndexFromName(FTTAdSupport support, String adProvider)
    {
        // Same checks as providerIndexOf, but AppLovin is tested before Unity, so
        // "AppLovinUnityMediation" gives 1 here; "UnityAds" gives 2.
        String name = adProvider.toLowerCase();
        if (name.contains("adcolony")) return AD_ADCOLONY;
        else if (name.contains("applovin")) return 1;
        else if (name.contains("unity")) return 2;
        else if (name.contains("facebook")) return AD_FACEBOOK;
        else if (name.contains("admob")) return AD_ADMOB;
        else if (name.contains("vungle")) return AD_VUNGLE;
        else return -1;
    }

    /**
     * Starts at NONE, so IsAdMobInitialised is false until InitialiseAdMob or disableAds moves it
     * to UNINITIALIZED.
     */
    public AdInitState initState = AdInitState.NONE;

    public boolean adsEnabled = true;

    public int screenState = AD_STATE_ANY_SCREEN;
    public boolean consentFlag = true;
    public boolean pendingStart = false;
    /**
     * Game video type of the video being shown. ShowAdMobVideo sets it, it picks the reward amount
     * and is passed to FTTJNI.rewardUser, and rewardUser then resets it to 0.
     */
    public int pendingRewardSlot = 0;
    public int retryIntervalMs = 2000;

    public long consentRevokedAt = 0; // (time-in-ms of consent denial)

    public boolean shutdown = false;

    /**
     * Both arrays are indexed by game video type and must be allocated before setRewardAmount,
     * IsAdMobVideoAvailable or ShowAdMobVideo run, or those calls throw NullPointerException.
     */
    public int[] rewardAmounts;
    public int[] videoTypes;

    /**
     * Only the NONE to REQUESTED step happens in this class, through requestLoads and
     * LoadAdMobInterstitial; IsAdMobVideoCaching reads CACHING.
     */
    public enum AdLoadState {
        NONE,           // no active load attempt currently
        REQUESTED,      // request to begin loading a new ad
        CACHING,        // currently active loading cycle
        LOADED          // ad is cached and ready to use
    };

    // per-slot load state

    public final AdLoadState[] adStates =
    {
        AdLoadState.NONE,
        AdLoadState.NONE,
        AdLoadState.NONE,
    };
    public final long[] timestamps =
    {
        0,
        0,
        0
    };

    /**
     * A null ad object means not loaded. The availability and show methods test these objects, not
     * adStates.
     */
    public RewardedAd rewardedAd = null;
    public InterstitialAd nonRewardedVideo = null;
    public InterstitialAd interstitialAd = null;

    // pingback data buffers

    public final String[] adSources =
    {
        "",
        "",
        ""
    };

    /**
     * An empty string, -1.0 and -1 mark no pending revenue. sendInterstitialPingback and
     * rewardUser reset the slot to these after reporting.
     */
    public final String[] pendingCurrencyCodes =
    {
        "",
        "",
        ""
    };
    public final double[] pendingValues =
    {
        -1.0, -1.0, -1.0
    };
    public final int[] pendingPrecisions =
    {
        -1, -1, -1
    };
    /**
     * Once true, sendInterstitialPingback does nothing; no method in this class sets it back to
     * false.
     */
    public boolean pingbackSent = false;

    /**
     * Set when an interstitial show is started and returned by IsAdMobInterstitialDisplayed; no
     * method here clears it.
     */
    public boolean interstitialShown = false;
    public boolean interstitialLoading = false;

    public boolean personalisedAdsEnabled = false;


    /**
     * Sends at most once per pingbackSent cycle, then clears the slot's revenue buffers so stale
     * data is not reported again. adSources is kept.
     */
    public static void sendInterstitialPingback(FTTAdSupport support, int slot)
    {
        if (!support.pingbackSent)
        {
            // Because the flag is set before the native call, a second call, even one made during
            // reporting, sends nothing.
            support.pingbackSent = true;
            FTTJNI.AdMobInterstitialPingback(
                    support.adSources[slot],
                    support.pendingCurrencyCodes[slot],
                    support.pendingValues[slot],
                    support.pendingPrecisions[slot]
            );

            // clear data buffers
            support.pendingPrecisions[slot] = -1;
            support.pendingValues[slot] = -1.0;
            support.pendingCurrencyCodes[slot] = "";
        }
    }

    // report an ad impression's revenue to Firebase
    public static void logPaidAdImpression(FTTAdSupport support, AdValue adValue, String adSource, String adFormat, String adUnitName)
    {
        // Needs EnableFirebaseAnalytics to have run on the analytics manager; otherwise
        // firebaseAnalytics is null and this line throws.
        FirebaseAnalytics firebaseAnalytics = ((FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager()).firebaseAnalytics;
        Bundle params = new Bundle();
        params.putString("ad_platform", "AdMob");
        params.putString("ad_source", adSource);
        params.putString("ad_format", adFormat);
        params.putString("ad_unit_name", adUnitName);
        // Micros are divided by one million for the value, so 1500000 micros gives 1.5; the raw
        // micros are added alongside.
        params.putDouble("value", adValue.getValueMicros() / 1E06);
        params.putLong("valuemicros", adValue.getValueMicros());
        params.putString("currency", adValue.getCurrencyCode());
        params.putInt("precision", adValue.getPrecisionType());
        firebaseAnalytics.a.zzy("paid_ad_impression", params);
    }

    /**
     * Marks user consent as given for AppLovin, Unity and Vungle and commits the Unity metadata.
     * It then flags both video slots and the interstitial for loading, but only slots still in
     * NONE change.
     */
    public void StartAdMob(boolean consentFlag, boolean pendingStart, int retryIntervalMs, boolean adsEnabled)
    {
        AppLovinPrivacySettings.setHasUserConsent(true, FTTMainActivity.instance);

        MetaData metaData = new MetaData(FTTMainActivity.instance);
        metaData.set("gdpr.consent", true);
        metaData.commit();

        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "");

        // The parameters shadow the fields of the same names, so "this." is needed to store them.
        this.consentFlag = consentFlag;
        this.pendingStart = pendingStart;
        this.retryIntervalMs = retryIntervalMs;
        this.adsEnabled = adsEnabled;

        requestLoads(/*rewarded*/true, /*nonrewarded*/true);
        LoadAdMobInterstitial();
    }

    public void InitialiseAdMob()
    {
        // Starts the init sequence that FTTMainActivity.updateAdSupport drives from the render loop.
        initState = AdInitState.UNINITIALIZED;
    }

    public boolean IsAdMobInitialised()
    {
        // True from UNINITIALIZED onward, not only at INITIALIZED. For example, after
        // InitialiseAdMob it is true at once, and after ShutdownAdMob it is false whatever the
        // state.
        return (!shutdown && initState != AdInitState.NONE);
    }

    public boolean AdOnScreen()
    {
        return (screenState == AD_STATE_ADONSCREEN);
    }

    public void ShutdownAdMob()
    {
        // Only sets the flag: availability checks then report false, while the ad objects and load
        // states stay as they are.
        shutdown = true;
    }

    public void setRewardAmount(int type, int amount)
    {
        rewardAmounts[type] = amount;
    }

    public boolean IsAdMobInterstitialAvailable()
    {
        // With shutdown set, this falls through and still asks for an interstitial load before
        // returning false.
        if (!shutdown && interstitialAd != null)
            return true;

        LoadAdMobInterstitial();
        return false;
    }

    public void LoadAdMobInterstitial()
    {
        // A request while the slot is REQUESTED, CACHING or LOADED is ignored, so repeated polling
        // does not restart a load.
        if (adStates[AD_INTERSTITIAL] == AdLoadState.NONE)
        {
            adStates[AD_INTERSTITIAL] = AdLoadState.REQUESTED;
        }
    }

    public final void requestLoads(boolean loadRewarded, boolean loadNonRewarded)
    {
        // only flags the slots; idle slots move to REQUESTED
        if (loadRewarded && adStates[AD_REWARDED_VIDEO] == AdLoadState.NONE)
        {
            adStates[AD_REWARDED_VIDEO] = AdLoadState.REQUESTED;
        }
        if (loadNonRewarded && adStates[AD_NON_REWARDED_VIDEO] == AdLoadState.NONE)
        {
            adStates[AD_NON_REWARDED_VIDEO] = AdLoadState.REQUESTED;
        }
    }

    public boolean IsAdMobVideoAvailable(int type, boolean forceTriggerLoad)
    {
        boolean isAvailable = false;
        if (!shutdown)
        {
            // videoTypes maps the game type to a slot; any value other than AD_REWARDED_VIDEO is
            // handled as the non-rewarded video.
            if (videoTypes[type] == AD_REWARDED_VIDEO) // rewarded video
            {
                if (rewardedAd == null) {
                    isAvailable = false;
                    // A missing ad triggers a load request for that slot only, so checking
                    // availability also keeps the cache filled.
                    requestLoads(true, false);
                } else {
                    isAvailable = true;
                }
            }
            else
            {
                if (nonRewardedVideo == null) {
                    isAvailable = false;
                    requestLoads(false, true);
                } else {
                    isAvailable = true;
                }
            }
        }
        // When shutdown is set, the result is false and no load is requested.
        return isAvailable;
    }

    public boolean IsAdMobVideoCaching()
    {
        // The interstitial slot is not counted here.
        return (adStates[AD_REWARDED_VIDEO] == AdLoadState.CACHING || adStates[AD_NON_REWARDED_VIDEO] == AdLoadState.CACHING);
    }

    public boolean IsAdMobInterstitialDisplayed()
    {
        return interstitialShown;
    }

    public void ShowAdMobInterstitial()
    {
        final FTTAdSupport self = this;
        // The show runs on the UI thread, so the null check happens when the runnable runs, not
        // when this method is called; a missing ad is only logged.
        FTTMainActivity.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(self.interstitialAd != null)
                {
                    self.interstitialAd.show(FTTMainActivity.instance);
                    // Set only after show was called, so a missing ad leaves
                    // IsAdMobInterstitialDisplayed unchanged.
                    interstitialShown = true;
                }
                else
                    Log.d("FTTAdSupport", "AdMob interstitial wasn't ready yet");
            }
        });
    }

    public void ShowAdMobVideo(int type)
    {
        // Stored on the calling thread before posting, so the reward listener later reads the type
        // of this show.
        pendingRewardSlot = type;

        final FTTAdSupport self = this;
        final int slot = type;
        FTTMainActivity.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( videoTypes[slot] == AD_REWARDED_VIDEO ) // rewarded video
                {
                    if (self.rewardedAd != null)
                    {
                        Log.d("FTTAdSupport", "AdMob showing rewarded video");

                        self.rewardedAd.show(FTTMainActivity.instance, new OnUserEarnedRewardListener()
                        {
                            @Override public void onUserEarnedReward(RewardItem rewardItem)
                            {
                                Log.d("FTTAdSupport", "AdMob rewarded video earned reward");

                                // The amount is looked up by game video type, for example type 3
                                // reads rewardAmounts[3], while the slot passed is always the
                                // rewarded one, so the rewarded revenue buffers are reported.
                                self.rewardUser(rewardAmounts[pendingRewardSlot], AD_REWARDED_VIDEO);
                            }
                        });
                    }
                    else
                        Log.d("FTTAdSupport", "AdMob rewarded video wasn't ready yet");
                }
                else
                {
                    if( nonRewardedVideo != null )
                    {
                        nonRewardedVideo.show(FTTMainActivity.instance);
                    }
                    else
                        Log.d("FTTAdSupport", "AdMob non-rewarded video wasn't ready yet");
                }
            }
        });
    }



    public final void rewardUser(int amount, int slot)
    {
        // pendingRewardSlot, not slot, is sent as the video type. slot only selects the revenue
        // buffers, which are then cleared while adSources[slot] is kept.
        FTTJNI.rewardUser(
                amount,
                pendingRewardSlot,
                true,
                "AdMob",
                adSources[slot],
                pendingCurrencyCodes[slot],
                pendingValues[slot],
                pendingPrecisions[slot]
        );

        // clear data buffers
        pendingValues[slot] = -1.0;
        pendingPrecisions[slot] = -1;
        pendingCurrencyCodes[slot] = "";

        // Reset after each reward, so a later reward without a new ShowAdMobVideo uses type 0.
        pendingRewardSlot = 0;
    }

    /////


    public void disableAds(FTTMainActivity activity) {
        UnityAds.setDebugMode(false);

        // Reverses StartAdMob for AppLovin and Unity by withdrawing their consent.
        AppLovinPrivacySettings.setHasUserConsent( false, activity );

        MetaData metaData = new MetaData(activity);
        metaData.set("gdpr.consent", false);
        metaData.commit();

        // Screen state and interstitial status are reported to native code as not showing.
        // initState returns to UNINITIALIZED, so IsAdMobInitialised stays true unless shutdown is
        // set.
        screenState = AD_STATE_ANY_SCREEN;
        FTTJNI.SaveVideoStatus(screenState);
        FTTJNI.SaveInterstitialStatus(false);
        initState = AdInitState.UNINITIALIZED;
        // Set consent denial timer
        consentRevokedAt = System.currentTimeMillis();
    }

    public void EnablePersonalisedAds(boolean enabled) {
        personalisedAdsEnabled = enabled;
    }

    public String lastLoadedId = null;
    public String lastShownId = null;
}
