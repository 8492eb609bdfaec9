/*
 * Opens a URL with ACTION_VIEW on the UI thread, only when some installed activity can handle it,
 * either directly or through a chooser. FTTMainActivity.instance must be set.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class FTTURLManager {
    public static void OpenWebpage(final String url, final boolean pageChooser)
    {
        FTTMainActivity mainActivity = FTTMainActivity.instance;
        // The Thread is only used as a Runnable: runOnUiThread calls its run on the UI thread and
        // no new thread is started.
        mainActivity.runOnUiThread(new Thread(new Runnable() {
            @Override 
            public void run()
            {
                final Context context = FTTMainActivity.instance;
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
                // An empty list means nothing is opened and the caller is not told.
                final boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe)
                {
                    if (pageChooser)
                    {
                        // A null title lets the system use its default chooser title.
                        context.startActivity(Intent.createChooser(intent, null));
                    }
                    else
                    {
                        context.startActivity(intent);
                    }
                }
            }
        }));
    }
}
