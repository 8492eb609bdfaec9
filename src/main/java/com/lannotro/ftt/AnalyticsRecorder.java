/*
 * Builds analytics events as JSON and queues them in a Kinesis Firehose recorder, which one
 * background task at a time flushes. buildEventJson gathers identity, install, user-metric, device
 * and locale values from native callbacks and device helpers. saveEvent drops a string whose hash
 * was already saved since the last successful flush, stores the rest under streamName and then
 * calls submitPending. submitPending starts a flush only when recording is enabled and no flush is
 * running. The flush task resets readyToSubmit when it ends and clears the hash list only on
 * success.
 */
package com.lannotro.ftt;

import android.os.AsyncTask;
import android.os.Build;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsRecorder
{
    public String streamName = null;
    public KinesisFirehoseRecorder recorder = null;
    public boolean readyToSubmit = true;
    public boolean recordingEnabled = false;

    /**
     * Holds boxed hashCode values of saved event strings. It is emptied after each successful
     * flush, so deduplication covers only events still waiting to be sent.
     */
    public final ArrayList sentHashes = new ArrayList();
    public final SavedRecord eventRecord = new SavedRecord();

    public static final class RecordSubmitTask extends AsyncTask
    {
        /**
         * Held weakly so that a pending task does not keep the recorder reachable.
         */
        public final WeakReference<AnalyticsRecorder> owner;

        public RecordSubmitTask(AnalyticsRecorder recorder)
        {
            this.owner = new WeakReference<AnalyticsRecorder>(recorder);
        }

        @Override
        public final Object doInBackground(Object[] params)
        {
            try
            {
                // Any failure, including a missing recorder, becomes false, so onPostExecute still
                // resets readyToSubmit.
                owner.get().recorder.submitAllRecords();
            }
            catch (Exception e)
            {
                e.toString();
                return false;
            }
            return true;
        }

        @Override
        public final void onPostExecute(Object data)
        {
            Boolean result = (Boolean)data;
            AnalyticsRecorder recorder = owner.get();
            recorder.readyToSubmit = true;
            // On failure the hashes stay, so the same events are still skipped until a later flush
            // succeeds.
            if (result)
            {
                recorder.sentHashes.clear();
            }
        }
    }

    /**
     * Returns null when any of the five numeric user callbacks reports -1.0, or on a
     * JSONException. Otherwise it returns an object with event_type, event_timestamp, application,
     * attributes, metrics and device sections.
     */
    public static JSONObject buildEventJson(String eventType, String attribute0, String attribute1, String attribute2, String attribute3)
    {
        JSONObject event = new JSONObject();
        try
        {
            event.put("event_type", eventType);

            long timeMS = FTTJNI.GetServerTimeMillseconds();
            if (0.0 != 0.0) 
                timeMS = 0;
            event.put("event_timestamp", timeMS);

            String session_id = FTTJNI.GetSessionID();
            String install_source = FTTJNI.GetInstallSourceTracker();
            String install_campaign = FTTJNI.GetInstallSourceCampaign();
            long install_time = FTTJNI.GetInstallTimestamp();

            JSONObject application = new JSONObject();
            // The root check wins over the installer check. For a package pkg, a rooted device
            // gives pkg_jb even with the expected installer, an unexpected installer on an
            // unrooted device gives pkg_ns, and anything else gives pkg.
            if (FTTRootUtil.DeviceRooted()) {
                application.put("package_name", FTTMainActivity.GetPackageName() + "_jb");
            }
            else if (!InstallerCheck.isExpectedInstaller()) {
                application.put("package_name", FTTMainActivity.GetPackageName() + "_ns");
            }
            else {
                application.put("package_name", FTTMainActivity.GetPackageName());
            }
            application.put("title", FTTMainActivity.GetApplicationName());
            application.put("version_name", FTTMainActivity.GetVersionNumber());
            application.put("version_code", FTTMainActivity.GetVersionCode());

            event.put("application", application);

            JSONObject attributes = new JSONObject();
            attributes.put("device_advertising_id", FTTDeviceManager.GetGAID());
            attributes.put("device_id", FTTDeviceManager.GetDeviceID());
            attributes.put("session_id", session_id);
            attributes.put("install_source", install_source);
            attributes.put("install_campaign", install_campaign);
            // Optional attributes are added only when non-null and non-empty, so the key is absent
            // rather than holding an empty value.
            if (null != attribute0 && !attribute0.isEmpty())
                attributes.put("event_attribute0", attribute0);
            if (null != attribute1 && !attribute1.isEmpty())
                attributes.put("event_attribute1", attribute1);
            if (null != attribute2 && !attribute2.isEmpty())
                attributes.put("event_attribute2", attribute2);
            if (null != attribute3 && !attribute3.isEmpty())
                attributes.put("event_attribute3", attribute3);

            event.put("attributes", attributes);

            double userProgress = FTTJNI.AnalyticsUserProgressCB();
            boolean bValid = (-1.0 != userProgress);
            double userGroup = FTTJNI.AnalyticsUserGroupCB();
            bValid &= (-1.0 != userGroup);
            double userType = FTTJNI.AnalyticsUserTypeCB();
            bValid &= (-1.0 != userType);
            double userId = FTTJNI.AnalyticsUserIDCB();
            bValid &= (-1.0 != userId);
            // The UUID string is read but plays no part in the validity check.
            String userUUID = FTTJNI.AnalyticsUserUUIDCB();
            double profileState = FTTJNI.AnalyticsProfileStateCB();
            bValid &= (-1.0 != profileState);

            if (!bValid)
            {
                return null;
            }

            JSONObject metrics = new JSONObject();
            metrics.put("user_progress", userProgress);
            metrics.put("user_group", userGroup);
            metrics.put("user_type", userType);
            metrics.put("profile_state", profileState);
            metrics.put("user_uuid", userUUID);
            metrics.put("user_id", userId);
            metrics.put("install_timestamp", install_time);
            event.put("metrics", metrics);

            JSONObject device = new JSONObject();
            device.put("make", FTTDeviceManager.GetMake());
            device.put("model", FTTDeviceManager.GetModel());

            JSONObject locale = new JSONObject();
            locale.put("code", FTTDeviceManager.GetDefaultLanguageISO3());
            locale.put("language", FTTDeviceManager.GetLanguage());
            locale.put("country", FTTDeviceManager.GetCountryCode());
            device.put("locale", locale);

            JSONObject platform = new JSONObject();
            platform.put("name", "ANDROID");
            platform.put("version", Build.VERSION.SDK_INT);
            device.put("platform", platform);

            event.put("device", device);
        }
        catch (JSONException e)
        {
            e.toString();
            return null;
        }
        return event;
    }

    /**
     * Events are compared by hashCode only. A recorder failure returns before the hash is recorded
     * and before any flush, so the same event can be tried again. With streamName or recorder
     * unset, the event is dropped without notice.
     */
    public final void saveEvent(String event)
    {
        if (sentHashes.contains(event.hashCode()))
        {
            return;
        }
        if (null != streamName && null != recorder)
        {
            try
            {
                recorder.saveRecord(event, streamName);
                sentHashes.add(event.hashCode());
            }
            catch (AmazonClientException e)
            {
                e.toString();
                return;
            }
            submitPending();
        }
    }

    /**
     * Does nothing unless recordingEnabled is set, no flush is running and a recorder exists. If
     * the task fails to start, readyToSubmit is restored so that a later call can try again.
     */
    public final void submitPending()
    {
        if (!recordingEnabled)
        {
            return;
        }
        if (!readyToSubmit)
            return;
        if (null != recorder)
        {
            try
            {
                // Cleared before the task starts and set back in onPostExecute, or here when it
                // cannot start, so at most one submit task runs.
                readyToSubmit = false;
                new RecordSubmitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            catch (RejectedExecutionException e)
            {
                e.toString();
                readyToSubmit = true;
                return;
            }
            catch (Exception e)
            {
                e.toString();
                readyToSubmit = true;
                return;
            }
        }
    }

    public final class SavedRecord
    {
        public String  trackerName;
        public String  campaign;
        public String  adgroup;
        public String  network;
        public boolean stored = false;
    }
}
