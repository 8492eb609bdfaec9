package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdNetwork;

/**
 * Stand-in for AdMob's interstitial ad (not served with these calls): load fills a non-empty ad
 * unit id; show runs the full-screen callbacks.
 */
public final class InterstitialAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        StandInAdNetwork.answerLoad(adUnitId, new StandInAdNetwork.LoadAnswer() {
            @Override
            public void filled(ResponseInfo responseInfo) {
                callback.onAdLoaded(new InterstitialAd(adUnitId, responseInfo));
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity) {
        // The activity is unused and nothing is drawn: the callbacks run at once in one
        // main-looper task, where AdMob opens a full-screen ad and dismissal waits for the user.
        StandInAdNetwork.runShow(fullScreenContentCallback, onPaidEventListener, null);
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }
}
