package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * Part of the AdMob stand-in (no vendor class): the ad network behind RewardedAd and
 * InterstitialAd. Answers loads and runs shows on the main looper, as the SDK delivers them; the
 * value paid per impression is a setting.
 */
public final class StandInAdNetwork {
    public static long impressionValueMicros = 1500;
    public static String currencyCode = "USD";

    private StandInAdNetwork() {}

    public interface LoadAnswer {
        void filled(ResponseInfo responseInfo);
        void failed(LoadAdError error);
    }

    /** An ad (filled by the AdMob adapter) for a non-empty ad unit id, else an invalid-request error. */
    public static void answerLoad(final String adUnitId, final LoadAnswer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every non-empty id is filled here; AdMob can also answer a load with no fill or
                // a network error.
                if (adUnitId == null || adUnitId.isEmpty())
                    answer.failed(new LoadAdError(1, "Invalid request: missing ad unit id", null));
                else
                    answer.filled(new ResponseInfo(AdMobAdapter.class.getName()));
            }
        });
    }

    /** Showed, paid event, reward (rewarded ads only, else null), dismissed. */
    public static void runShow(final FullScreenContentCallback callback, final OnPaidEventListener paidListener, final Runnable reward) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onAdShowedFullScreenContent();
                if (paidListener != null)
                    paidListener.onPaidEvent(new AdValue(1, currencyCode, impressionValueMicros));
                if (reward != null)
                    reward.run();
                if (callback != null)
                    callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
