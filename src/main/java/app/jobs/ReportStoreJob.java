/*
 * Job that empties the report store each time it runs, ignoring its extras and callback.
 */
package app.jobs;

import android.os.Bundle;

import com.vungle.warren.d;
import com.vungle.warren.persistence.a_2;

import util.ReportStore;

/** A Job implementation that clears the report files kept in the report store. */
public final class ReportStoreJob implements Job {
    private final ReportStore reportStore;
    private final a_2 databaseAccess;
    private final d adManager;

    public ReportStoreJob(ReportStore reportStore, a_2 databaseAccess, d adManager) {
        this.reportStore = reportStore;
        this.databaseAccess = databaseAccess;
        this.adManager = adManager;
    }

    @Override
    public int runJob(Bundle bundle, JobCallback callback) {
        // Always reports 0, done, so it is never retried. An exception thrown by clear propagates
        // out instead.
        reportStore.clear();
        return 0;
    }
}
