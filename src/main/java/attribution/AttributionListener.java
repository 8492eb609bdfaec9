/*
 * Copies Adjust's attribution into the analytics manager's install-source record when Adjust
 * reports a change. The record is filled in place and flagged as stored, so later reads of the
 * record see the new values.
 */
package attribution;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.lannotro.ftt.AnalyticsRecorder;
import com.lannotro.ftt.FTTAnalyticsManager;
import com.lannotro.ftt.FTTMainActivity;

/**
 * Stores the attribution Adjust reports as the install-source record that
 * FTTAnalyticsManager.CheckInstallSourceEvent sends and GetInstallSource...Name read back.
 */
public class AttributionListener implements OnAttributionChangedListener {
    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        // GetAnalyticsManager answers Object, so a manager of another type would throw
        // ClassCastException here.
        FTTAnalyticsManager analytics = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
        // The update is dropped without notice if the attribution, the manager or its install
        // source is not there yet.
        if (attribution == null || analytics == null || analytics.installSource == null)
            return;
        AnalyticsRecorder.SavedRecord record = analytics.installSource.eventRecord;
        record.trackerName = attribution.trackerName;
        record.network = attribution.network;
        record.campaign = attribution.campaign;
        record.adgroup = attribution.adgroup;
        // Set after the four values, so the flag marks a record that is already filled in.
        record.stored = true;
    }
}
