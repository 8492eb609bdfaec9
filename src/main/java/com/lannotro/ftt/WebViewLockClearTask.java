/*
 * Deletes the WebView data lock file from the app's private webview directory and logs the outcome
 * and elapsed time. It then marks the ad support state WEBVIEW_CLEARLOCKDONE and sends native code
 * a status saying what happened.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.util.Log;

import java.io.File;

public final class WebViewLockClearTask implements Runnable
{
    public final FTTAdSupport adSupport;

    public WebViewLockClearTask(FTTAdSupport adSupport)
    {
        this.adSupport = adSupport;
    }

    @Override
    public final void run()
    {
        long startTime = System.currentTimeMillis();
        String status;
        try
        {
            // getDir creates the directory if it is missing, so the check below only has to deal
            // with the file.
            String path = FTTMainActivity.instance.getApplicationContext().getDir("webview", Context.MODE_PRIVATE).getPath();
            File file = new File(path, "webview_data.lock");
            if (file.exists())
            {
                boolean deleted = file.delete();
                Log.d("FTTAdSupport", "Web view lock file delete success = " + (deleted ? "true" : "false"));
                status = "Clear WebView Lock " + (deleted? "File Deleted" : "Delete Failed");
            }
            else
            {
                Log.d("FTTAdSupport", "Web view lock file doesn't exist");
                status = "Clear WebView Lock No File";
            }
        }
        catch (Exception e)
        {
            e.toString();
            status = "Clear WebView Lock Exception";
        }
        Log.d("FTTAdSupport", "Clearing web view lock took " + (System.currentTimeMillis() - startTime));
        adSupport.initState = FTTAdSupport.AdInitState.WEBVIEW_CLEARLOCKDONE;
        FTTJNI.OnAdMobInitEvent(status);
    }
}
