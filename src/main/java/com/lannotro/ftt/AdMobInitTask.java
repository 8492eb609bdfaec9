/*
 * Starts Google Mobile Ads initialization and logs, from one start time, how long the blocking
 * call and the later completion callback each took. The callback marks the FTTAdSupport instance
 * INITIALIZED and reports the event to native code.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdMobInitTask implements Runnable
{
    public final FTTAdSupport adSupport;

    public AdMobInitTask(FTTAdSupport adSupport)
    {
        this.adSupport = adSupport;
    }

    @Override
    public final void run()
    {
        long startTime = System.currentTimeMillis();
        MobileAds.initialize(FTTMainActivity.instance, new OnInitializationCompleteListener()
        {

            public final void onInitializationComplete(InitializationStatus status)
            {
                Log.d("FTTAdSupport", "MobileAds.initialize asynchronous part took " + (System.currentTimeMillis() - startTime));
                adSupport.initState = FTTAdSupport.AdInitState.INITIALIZED;
                FTTJNI.OnAdMobInitEvent("Initialized AdMob");
            }
        });
        // Logged as soon as initialize returns, while the completion callback may still run later.
        Log.d("FTTAdSupport", "MobileAds.initialize blocking part took " + (System.currentTimeMillis() - startTime));
    }
}
