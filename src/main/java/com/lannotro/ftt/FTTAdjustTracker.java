/*
 * Wraps the static Adjust SDK calls the game uses: tracking an event by token and switching
 * tracking on or off. ActivityLifecycleTracker forwards resume and pause to Adjust. It acts only
 * after it has been registered as an application's lifecycle callback, and every other lifecycle
 * event is ignored.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Holds the Adjust tokens and the application Adjust is started with.
 */
public class FTTAdjustTracker {
    public String appToken;
    public String eventToken;
    public final Application application;

    public FTTAdjustTracker(Application application) {
        this.application = application;
    }

    public void TrackEvent(String event) {
        // Builds a new AdjustEvent on every call, with the string as its event token.
        Adjust.trackEvent(new AdjustEvent(event));
    }

    public void EnableAdjust(boolean enable) {
        // A global switch: it affects every tracker, not just this instance.
        Adjust.setEnabled(enable);
    }

    /**
     * Tells Adjust when an activity resumes or pauses, which is how it tracks sessions.
     */
    public static final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Resume and pause must come in pairs for Adjust to measure session length.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
