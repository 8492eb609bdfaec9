/*
 * Constructs and discards a WebView so that the platform WebView loads, and logs how long that
 * took. It then marks the ad support state WEBVIEW_DONE and notifies native code, even when
 * construction threw.
 */
package com.lannotro.ftt;

import android.util.Log;
import android.webkit.WebView;

public final class WebViewInitTask implements Runnable
{
    public final FTTAdSupport adSupport;

    public WebViewInitTask(FTTAdSupport adSupport)
    {
        this.adSupport = adSupport;
    }

    @Override
    public final void run()
    {
        long startTime = System.currentTimeMillis();
        try
        {
            new WebView(FTTMainActivity.instance);
        }
        catch (Exception e)
        {
            Log.d("FTTAdSupport", "WebView init failed - " + e.getMessage());
        }
        Log.d("FTTAdSupport", "WebView initialisation took " + (System.currentTimeMillis() - startTime));
        adSupport.initState = FTTAdSupport.AdInitState.WEBVIEW_DONE;
        FTTJNI.OnAdMobInitEvent("Initialized WebView");
    }
}
