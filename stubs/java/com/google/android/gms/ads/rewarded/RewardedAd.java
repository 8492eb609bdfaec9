package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdNetwork;

/**
 * Stand-in for AdMob's rewarded ad (not served with these calls): load fills a non-empty ad unit
 * id; show runs the full-screen callbacks and pays the reward.
 */
public final class RewardedAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        StandInAdNetwork.answerLoad(adUnitId, new StandInAdNetwork.LoadAnswer() {
            @Override
            public void filled(ResponseInfo responseInfo) {
                callback.onAdLoaded(new RewardedAd(adUnitId, responseInfo));
            }

            @Override
            public void failed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        // Nothing is shown and the reward is always paid, as if the user watched to the end; with
        // AdMob the reward comes only once the user earns it.
        StandInAdNetwork.runShow(fullScreenContentCallback, onPaidEventListener, new Runnable() {
            @Override
            public void run() {
                // The item is empty, where AdMob's RewardItem gives getType and getAmount.
                listener.onUserEarnedReward(new RewardItem() {});
            }
        });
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
