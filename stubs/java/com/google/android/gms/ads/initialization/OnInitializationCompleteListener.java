package com.google.android.gms.ads.initialization;

/**
 * Stand-in for AdMob's initialization listener (not served with these calls).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
