/*
 * Routes analytics to Adjust, Firebase and an AnalyticsRecorder that batches events for AWS
 * submission. Init stores the sandbox and Crashlytics flags, names the recorder's stream, and
 * configures Adjust through the tracker from FTTGlobalApplication, including the event token
 * LogPurchase uses. Firebase calls work only after EnableFirebaseAnalytics sets firebaseAnalytics,
 * and each recorder call is skipped while installSource is null. Recorded events are submitted on
 * pause and at most every five minutes through submitAwsEventsIfDue.
 */
package com.lannotro.ftt;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FTTAnalyticsManager {

    public void LogPurchase(String sku) {
        FTTAdjustTracker adj = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
        // Revenue and currency are looked up from FTTIAP for the sku and attached to an Adjust
        // event built with the event token stored by Init.
        double revenue = FTTIAP.GetRevenueValue(sku);
        String currencyCode = FTTIAP.GetCurrencyCode(sku);

        if (adj != null) {
            AdjustEvent purchaseEvent = new AdjustEvent(adj.eventToken);
            purchaseEvent.setRevenue(revenue, currencyCode);
            Adjust.trackEvent(purchaseEvent);
        }
        FTTFacebookManager facebook = (FTTFacebookManager) FTTMainActivity.GetFacebookManager();
        if (facebook != null) {
            throw new Error("Stub!");
        }
    }

    public boolean sandbox;
    public boolean testhookCrashlyticsDisabled;

    public void Init(String appId, String adjustAppToken,
                      String adjustEventToken, String adjustSandboxAppToken,
                      String adjustSandboxEventToken, String adjustStagingAppToken,
                      String adjustStagingEventToken, String adjustId,
                      boolean sandbox, boolean crashlyticsDisabled) {
        this.sandbox = sandbox;
        testhookCrashlyticsDisabled = crashlyticsDisabled;

        // Runs after both flags are stored, since the collection setting is computed from them.
        UpdateCrashlyticsCrashReporting();

        if (installSource != null) {
            installSource.streamName = appId;
        }

        FTTAdjustTracker adj = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
        if (adj != null) {
            adj.appToken = adjustAppToken;
            adj.eventToken = adjustEventToken;

            // initialise adjust
            Application application = adj.application;

            // Google Analytics client id as session partner parameter
            Adjust.addSessionPartnerParameter("cid",
                    GoogleAnalytics.getInstance(application)
                            .newTracker(0).get("&cid"));

            // initialise adjust
            String appToken = adjustAppToken;
            String environment;
            // The sandbox flag picks the Adjust environment and, just below, turns on verbose
            // logging.
            environment = sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(application, appToken, environment);
            if (sandbox) {
                config.setLogLevel(LogLevel.VERBOSE);
            }
            config.setOnAttributionChangedListener(new attribution.AttributionListener());
            // Adjust is told to be disabled before onCreate; EnableAdjust is the method here that
            // can switch it back on.
            Adjust.setEnabled(false);

            Adjust.onCreate(config);

            application.registerActivityLifecycleCallbacks(new FTTAdjustTracker.ActivityLifecycleTracker());

            // The launch intent's data URI is passed on so Adjust can attribute an app opened
            // through a link.
            Uri uri = FTTMainActivity.instance.getIntent().getData();
            Adjust.appWillOpenUrl(uri);
        }

    }

    public void AdjustAllowShareData(boolean allow) {
        FTTAdjustTracker adj = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
        if (adj != null) {
            // Send third-party sharing choice to Adjust
            Adjust.trackThirdPartySharing(new AdjustThirdPartySharing(allow));
        }
    }

    public void EnableFirebaseAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(FTTMainActivity.instance.getApplicationContext());
    }

    public void EnableFirebaseAnalyticsDataCollection(boolean enable) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.a.zzL(enable);
        }
    }

    public void UpdateCrashlyticsCrashReporting() {
        // Collection is off only when both the test hook and sandbox are set. For example,
        // disabled true with sandbox false still gives true.
        this.setCrashlyticsCollection(!testhookCrashlyticsDisabled || !this.sandbox);
    }

    public void LogCustomEvent(boolean logFacebook, boolean logFirebase, boolean logAdjust, String facebookEvent, String adjustEvent) {
        // Each target needs its own flag and a non-empty event name. The Firebase event reuses
        // facebookEvent as its name and sends empty parameters.
        if (logFacebook && facebookEvent.length() > 0) {
            FTTFacebookManager facebook = (FTTFacebookManager) FTTMainActivity.GetFacebookManager();
            if (facebook != null) {
                throw new Error("Stub!");
            }
        }

        if (logFirebase && firebaseAnalytics != null && facebookEvent.length() > 0) {
            Bundle params = new Bundle();
            firebaseAnalytics.a.zzy(facebookEvent, params);
        }

        if (logAdjust && adjustEvent.length() > 0) {
            FTTAdjustTracker adj = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
            adj.TrackEvent(adjustEvent);
        }
    }

    public boolean CheckInstallSourceEvent() {
        boolean res = false;
        if (installSource != null) {
            AnalyticsRecorder source = installSource;
            // stored marks an unprocessed install-source record. The flag is cleared and true
            // returned even when building or serialising the JSON fails, so each record is handled
            // once.
            if (source.eventRecord.stored) {
                try {
                    JSONObject jevent = AnalyticsRecorder.buildEventJson("INSTALL_SOURCE",
                            source.eventRecord.trackerName,source.eventRecord.network,
                            source.eventRecord.campaign, source.eventRecord.adgroup);
                    if (jevent != null) {
                        // toString(4) pretty-prints the JSON with four-space indents.
                        String eventJSON = jevent.toString(4);
                        source.saveEvent(eventJSON);
                    }
                } catch (JSONException e) {
                    String err = e.toString();
                }
                source.eventRecord.stored = false;
                res = true;
            }
        }
        return res;
    }

    public void SetCrashlyticsCustomKey(String key, int value) {
    }

    // Events saved so far are submitted when the game leaves the foreground.
    public void onPause() {
        SubmitAWSEvents();
    }

    public void LogKinesisEvent(String eventJSON) {
        if (installSource != null) {
            if (installSource.recorder != null) {
                // Saving needs a recorder, but the timed submit check runs whenever installSource
                // exists.
                installSource.saveEvent(eventJSON);
            }
            submitAwsEventsIfDue();
        }
    }

    public AnalyticsRecorder installSource = null;
    public FirebaseAnalytics firebaseAnalytics = null;

    public void SetTesthookCrashlyticsDisabled(boolean disabled) {
        this.testhookCrashlyticsDisabled = disabled;
    }

    public void SubmitAWSEvents() {
        if (installSource != null) {
            installSource.submitPending();
        }
    }

    public void SetTOSAccepted(boolean isAccepted) {
        if (installSource != null) {
            // Terms acceptance gates recording; while it is false, submitAwsEventsIfDue returns
            // early.
            installSource.recordingEnabled = isAccepted;
        }
    }

    public String GetInstallSourceTrackerName() {
        if (installSource != null) {
            return installSource.eventRecord.trackerName;
        }
        return null;
    }

    public String GetInstallSourceCampaignName() {
        if (installSource != null) {
            return installSource.eventRecord.campaign;
        }
        return null;
    }

    public void EnableAdjust(boolean enable){
        FTTAdjustTracker adj = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
        if (adj != null) adj.EnableAdjust(enable);
    }

    public void AddCrashlyticsLog(String message) {
    }

    public void ForceCrash() {
    }

    public void SetCrashlyticsCustomKey(String key, String value) {
    }

    public void SetCrashlyticsUserID(String userId) {
    }

    public void setCrashlyticsCollection(boolean enable) {
    }

    // submit to aws once every 5 minutes
    public static long lastAwsSubmitMs = 0;

    public final void submitAwsEventsIfDue() {
        if (installSource != null) {
            // Only an existing recorder with recording off stops the check. With no recorder the
            // timer still advances, though nothing is sent.
            if (!installSource.recordingEnabled) {
                return;
            }
        }

        Date date = new Date();
        Timestamp now = new Timestamp(date.getTime());
        now.getTime();
        // 300000 ms is five minutes. For example, with the last submit at 1000000 ms, a call at
        // 1200000 ms differs by 200000 and is skipped. Because the field starts at 0, the first
        // call submits, and as a static it is shared by all instances.
        if (now.getTime() - lastAwsSubmitMs > 300000) {
            SubmitAWSEvents();
            lastAwsSubmitMs = now.getTime();
        }
    }
}
