package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's full-screen content callback (not served with these calls): the events of
 * a shown full-screen ad, each doing nothing unless overridden.
 */
public abstract class FullScreenContentCallback {
    /**
     * Lacks onAdImpression and onAdClicked, which AdMob's callback also has.
     */
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
