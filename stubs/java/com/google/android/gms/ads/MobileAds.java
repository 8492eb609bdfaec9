package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for AdMob's SDK entry point (not served with these calls): initialize completes on the
 * main looper, as the SDK's asynchronous part does.
 */
public final class MobileAds {
    public static boolean initialized;

    private MobileAds() {}

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                // The status is empty, where AdMob's InitializationStatus maps each adapter to its
                // state.
                listener.onInitializationComplete(new InitializationStatus() {});
            }
        });
    }
}
