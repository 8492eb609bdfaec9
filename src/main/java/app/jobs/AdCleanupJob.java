package app.jobs;

import android.os.Bundle;

import com.vungle.warren.d;
import com.vungle.warren.g2_2;
import com.vungle.warren.k_2;

import java.util.Collection;

/** A Job implementation that hands a pending request back to the ad manager when its id
 * is contained in the store's collection.
 **/
public final class AdCleanupJob implements Job {
    public static final int RESULT_OK = 0;

    private final d adManager;
    private final g2_2 reportStore;

    public AdCleanupJob(d adManager, g2_2 reportStore) {
        this.adManager = adManager;
        this.reportStore = reportStore;
    }

    @Override
    public int runJob(Bundle bundle, JobCallback callback) {
        k_2 request = (k_2) bundle.getSerializable("request");
        Collection<String> deletedCampaigns = reportStore.a();

        // A null request, or an id not in the store's collection, returns 1.
        if (request != null && deletedCampaigns.contains(request.d)) {
            // Removing from b means the entry is handed back at most once; a missing entry still
            // returns RESULT_OK.
            d.f_2 pending = (d.f_2) adManager.b.remove(request);
            if (pending != null) {
                adManager.m(pending.a(0L));
            }
            return RESULT_OK;
        }
        return 1; // failure
    }
}
