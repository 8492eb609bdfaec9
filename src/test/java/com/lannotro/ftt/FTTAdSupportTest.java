/*
 * These tests drive FTTAdSupport through a Robolectric-built MainActivity and cover its
 * initialisation steps, slot loading, rewarded and interstitial shows, load-failure retries,
 * consent revocation and provider mapping. The ad object is the static FTTMainActivity.adSupport.
 * step() advances it by one update and then drains the main looper, so posted callbacks land
 * before any assertion. NativeEngine records every message sent to the engine, and tests match
 * told() against exact newline-joined sequences, so callback order matters. loadAll builds on
 * initialise, which builds on step, and each assumes the object starts uninitialised.
 */
package com.lannotro.ftt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannotro.ftt.FTTAdSupport.AdInitState;
import com.lannotro.ftt.FTTAdSupport.AdLoadState;
import com.lannotro.hero3.MainActivity;

import engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FTTAdSupportTest {
    private static final String ADMOB = "com.google.ads.mediation.admob.AdMobAdapter";
    private FTTAdSupport ads;

    @Before
    public void startGame() {
        // Both flags are static, so each test clears them before building the activity and does
        // not inherit values left by another test.
        FTTMainActivity.safeMode = false;
        FTTMainActivity.bypassLifecycle = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Resetting after setup keeps the activity's start-up messages out of told(), so later
        // contains() checks only see what the test caused.
        NativeEngine.reset();
        ads = FTTMainActivity.adSupport;
        // The rewarded slot's load uses lastShownId;
        // failedLoadIsReportedAndRetriedOnlyAfterAMinute blanks it so that load fails.
        ads.lastShownId = "ca-app-pub-0/rewarded";
        ads.lastLoadedId = "ca-app-pub-0/interstitial";
    }

    /** One render-loop step, then the UI work it posted; waits out the lock-clearing thread. */
    private void step() throws InterruptedException {
        FTTMainActivity.updateAdSupport();
        // Clearing the lock runs off the main thread, so this polls for at most 500 × 10 ms = 5 s
        // while the state is WEBVIEW_CLEARINGLOCK; after that it carries on and the caller's
        // assertion reports the stuck state.
        for (int i = 0; i < 500 && ads.initState == AdInitState.WEBVIEW_CLEARINGLOCK; i++)
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initialise(boolean consent, boolean pendingStart, boolean enabled) throws InterruptedException {
        ads.InitialiseAdMob();
        // Three steps follow because the start sequence needs one step each for
        // WEBVIEW_CLEARLOCKDONE, WEBVIEW_DONE and INITIALIZED.
        ads.StartAdMob(consent, pendingStart, 1000, enabled);
        for (int i = 0; i < 3; i++)
            step();
    }

    /** Started and initialised, all three slots loaded. */
    private void loadAll() throws InterruptedException {
        initialise(true, true, true);
        // Three further steps load the three slots, one per step, and the reset leaves told()
        // holding only what the test does next.
        for (int i = 0; i < 3; i++)
            step();
        NativeEngine.reset();
    }

    @Test
    public void initSequenceWalksEachStepAndTellsTheEngine() throws InterruptedException {
        // InitialiseAdMob alone does not advance the state; only StartAdMob starts the sequence
        // that the three steps below walk.
        ads.InitialiseAdMob();
        assertEquals(AdInitState.UNINITIALIZED, ads.initState);
        ads.StartAdMob(true, true, 1000, true);
        step();
        assertEquals(AdInitState.WEBVIEW_CLEARLOCKDONE, ads.initState);
        step();
        assertEquals(AdInitState.WEBVIEW_DONE, ads.initState);
        step();
        assertEquals(AdInitState.INITIALIZED, ads.initState);
        // contains() is used because told() also holds messages from loading, while the six init
        // events must appear together and in this order.
        assertTrue(NativeEngine.told().contains("OnAdMobInitEvent Clearing WebView Lock\n"
                + "OnAdMobInitEvent Clear WebView Lock No File\n"
                + "OnAdMobInitEvent Initializing WebView\n"
                + "OnAdMobInitEvent Initialized WebView\n"
                + "OnAdMobInitEvent Initializing AdMob\n"
                + "OnAdMobInitEvent Initialized AdMob\n"));
    }

    @Test
    public void stepsAreSkippedWhenNotWantedAndNothingStartsWithoutARequest() throws InterruptedException {
        ads.InitialiseAdMob();
        // A step before StartAdMob is requested leaves the state UNINITIALIZED, which shows that
        // nothing starts without a request.
        step();
        assertEquals(AdInitState.UNINITIALIZED, ads.initState);
        // With every flag false the same three steps still reach INITIALIZED, but no
        // OnAdMobInitEvent is sent to the engine.
        ads.StartAdMob(false, false, 1000, false);
        step();
        assertEquals(AdInitState.WEBVIEW_CLEARLOCKDONE, ads.initState);
        step();
        step();
        assertEquals(AdInitState.INITIALIZED, ads.initState);
        assertFalse(NativeEngine.told().contains("OnAdMobInitEvent"));
    }

    @Test
    public void requestedSlotsLoadAndAnswerAvailable() throws InterruptedException {
        // Asking whether a slot is available before anything has started marks that slot
        // REQUESTED, so the next load picks it up.
        assertFalse(ads.IsAdMobVideoAvailable(0, false));
        assertEquals(AdLoadState.REQUESTED, ads.adStates[0]);
        assertFalse(ads.IsAdMobInterstitialAvailable());
        assertEquals(AdLoadState.REQUESTED, ads.adStates[2]);
        loadAll();
        for (AdLoadState state : ads.adStates)
            assertEquals(AdLoadState.LOADED, state);
        assertTrue(ads.IsAdMobVideoAvailable(0, false));
        assertTrue(ads.IsAdMobVideoAvailable(1, false));
        assertTrue(ads.IsAdMobInterstitialAvailable());
    }

    @Test
    public void rewardedVideoPaysTheSlotsAmountAndReloads() throws InterruptedException {
        FTTAnalyticsManager analytics = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
        analytics.EnableFirebaseAnalytics();
        // The events list is cleared so that index 0 below is the first event this show produces.
        analytics.firebaseAnalytics.a.events.clear();
        loadAll();
        // The reward amount of slot 0 is set to 5, which is the 5 expected in the rewardUser line.
        ads.setRewardAmount(0, 5);
        ads.ShowAdMobVideo(0);
        // Showing only posts its callbacks; idling the looper runs them so the play, reward and
        // end messages are recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeEngine.told().contains("SaveVideoStatus 2\nOnVideoAdPlay 4\n"
                + "rewardUser 5 0 1 AdMob " + ADMOB + " USD 0.0015 1\n"
                + "OnVideoAdEnd 4\nSaveVideoStatus 3\n"));
        assertEquals("paid_ad_impression", analytics.firebaseAnalytics.a.events.get(0).first);
        // After the reward the ad reference is dropped and the slot goes back to REQUESTED, so the
        // next step reloads it.
        assertNull(ads.rewardedAd);
        assertEquals(AdLoadState.REQUESTED, ads.adStates[0]);
    }

    @Test
    public void interstitialShowsPingsBackOnceAndReloads() throws InterruptedException {
        ((FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager()).EnableFirebaseAnalytics();
        loadAll();
        ads.ShowAdMobInterstitial();
        // The interstitial counts as displayed as soon as it is shown, before the looper runs its
        // callbacks.
        assertTrue(ads.IsAdMobInterstitialDisplayed());
        shadowOf(Looper.getMainLooper()).idle();
        String told = NativeEngine.told();
        assertTrue(told.contains("OnInterstitialPlay 4\nSaveInterstitialStatus 1\n"
                + "AdMobInterstitialPingback " + ADMOB + " USD 0.0015 1\n"
                + "OnInterstitialEnd 4\nSaveInterstitialStatus 0\ninterstitialClosed\n"));
        // The first and last index match only if the pingback occurs exactly once.
        assertEquals(told.indexOf("AdMobInterstitialPingback"), told.lastIndexOf("AdMobInterstitialPingback"));
        assertFalse(ads.IsAdMobInterstitialDisplayed());
        assertEquals(AdLoadState.REQUESTED, ads.adStates[2]);
    }

    @Test
    public void failedLoadIsReportedAndRetriedOnlyAfterAMinute() throws InterruptedException {
        ads.lastShownId = "";
        initialise(true, true, true);
        // The fourth step is the first load step after the three init steps, and it reports the
        // failure and leaves slot 0 at NONE.
        step();
        assertTrue(NativeEngine.told().contains("cacheRewardedVideoFailed -1 0 1 4\nOnVideoLoadFail -1 1 "));
        assertEquals(AdLoadState.NONE, ads.adStates[0]);
        ads.IsAdMobVideoAvailable(0, false);
        // Requesting again marks the slot REQUESTED, but this step does not retry because less
        // than a minute has passed since the failure.
        step();
        assertEquals(AdLoadState.REQUESTED, ads.adStates[0]);
        // Moving the slot's timestamp back 61000 ms puts the last attempt just over a minute ago,
        // so the next step retries, fails again and brings the failure count to 2.
        ads.timestamps[0] -= 61000;
        step();
        assertEquals(AdLoadState.NONE, ads.adStates[0]);
        assertEquals(2, NativeEngine.told().split("OnVideoLoadFail").length - 1);
    }

    @Test
    public void disableAdsClearsTheScreenAndRestartsAfterTheRetryInterval() throws InterruptedException {
        loadAll();
        // disableAds tells the engine that no video or interstitial is on screen, and the next
        // step takes the ad object back to UNINITIALIZED.
        ads.disableAds(FTTMainActivity.instance);
        assertTrue(NativeEngine.told().contains("SaveVideoStatus 0\nSaveInterstitialStatus 0\n"));
        step();
        assertEquals(AdInitState.UNINITIALIZED, ads.initState);
        // Moving consentRevokedAt back by one full retryIntervalMs makes the interval count as
        // elapsed, so the next step restarts the init sequence.
        ads.consentRevokedAt -= ads.retryIntervalMs;
        step();
        assertEquals(AdInitState.WEBVIEW_CLEARLOCKDONE, ads.initState);
    }

    @Test
    public void providersMapFromUnitIdAndAdapterName() throws InterruptedException {
        // The provider is -1 until a rewarded ad has been loaded.
        assertEquals(-1, ads.GetRewardedAdProvider());
        loadAll();
        assertEquals(FTTAdSupport.AD_ADMOB, ads.GetRewardedAdProvider());
        assertEquals(FTTAdSupport.AD_UNITY, FTTAdSupport.providerIndexOf("Unity_Rewarded"));
        // Adapter class names map to indexes 1 and 2, and any other name maps to -1.
        assertEquals(1, FTTAdSupport.providerIndexFromName(ads, "com.applovin.mediation.ApplovinAdapter"));
        assertEquals(2, FTTAdSupport.providerIndexFromName(ads, "com.google.ads.mediation.unity.UnityAdapter"));
        assertEquals(-1, FTTAdSupport.providerIndexFromName(ads, "other"));
    }
}
