/*
 * Subclasses the shared game activity and fills its helper fields before calling super.onCreate,
 * so the base class finds them already set.
 */
package com.lannotro.hero3;

import android.content.Intent;
import android.os.Bundle;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.lannotro.ftt.AdSupportPlaceholder;
import com.lannotro.ftt.AnalyticsRecorder;
import com.lannotro.ftt.FTTAnalyticsManager;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.FTTNativeDialog;
import com.lannotro.ftt.FTTShareManager;
import com.lannotro.ftt.RenderSurfaceView;

import game.GooglePlusManager;

/**
 * The game's start activity: loads the engine, creates what FTTMainActivity hands to it and the
 * render view, and opens the safe mode screen when safe mode was chosen.
 */
public class MainActivity extends FTTMainActivity {
    public static void loadNativeLibraries() {
        // Loads libftt.so; System.loadLibrary adds the lib prefix and the .so suffix, and FTTJNI's
        // native methods link against this library.
        System.loadLibrary("ftt");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadNativeLibraries();

        analyticsManager = new FTTAnalyticsManager();
        analyticsManager.installSource = new AnalyticsRecorder();
        analyticsManager.installSource.recorder = new KinesisFirehoseRecorder(getFilesDir());
        nativeDialog = new FTTNativeDialog();
        shareManager = new FTTShareManager();
        // This authority is the one the engine tests expect in the content URIs of shared files.
        shareManager.authority = getPackageName() + ".fileprovider";
        pushNotifications = new PushNotifications();
        adSupport = new AdSupportPlaceholder();
        googlePlusManager = new GooglePlusManager();

        // Every helper above must exist before this call. When bypassLifecycle is set, everything
        // after it is skipped and no content view is set.
        super.onCreate(savedInstanceState);
        if (bypassLifecycle)
            return;

        pushNotifications.initialize(this);

        RenderSurfaceView view = new RenderSurfaceView(this);
        // The same view serves as both the lifecycle listener and the content view.
        lifecycleListener = view;
        setContentView(view);

        if (safeMode)
            startActivity(new Intent(this, SafeModeActivity.class));
    }
}
