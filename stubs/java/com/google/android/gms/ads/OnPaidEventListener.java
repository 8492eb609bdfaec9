package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's paid-event listener (not served with these calls).
 */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
