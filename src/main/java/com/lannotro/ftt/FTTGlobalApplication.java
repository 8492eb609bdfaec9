/*
 * Creates the process-wide Adjust tracker in onCreate and exposes it statically.
 */
package com.lannotro.ftt;

import android.app.Application;

/**
 * The game's application: creates the Adjust tracker that the analytics manager configures.
 */
public class FTTGlobalApplication extends Application {
    private static FTTAdjustTracker adjustTracker = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracker stays null until onCreate runs.
        adjustTracker = new FTTAdjustTracker(this);
    }

    /**
     * Returns Object, so callers cast to FTTAdjustTracker.
     */
    public static Object GetAdjustTracker() {
        return adjustTracker;
    }
}
