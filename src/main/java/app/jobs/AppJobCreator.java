/*
 * Turns a job tag into a new Job by testing the tag's prefix, handing each job the shared
 * collaborators stored once by the constructor. The tests run in a fixed order and the first match
 * wins. The "a" and "j" prefixes are single letters, so any tag starting with either letter that
 * failed the earlier "p5." tests maps to those jobs. Empty, null or unmatched tags throw
 * UnknownTagException.
 */
package app.jobs;

import actions.ActionHandler;
import actions.DefaultActionHandler;

import android.text.TextUtils;

import com.vungle.warren.VungleApiClient;
import com.vungle.warren.d;
import com.vungle.warren.g1_2;
import com.vungle.warren.persistence.a_2;
import com.vungle.warren.tasks.UnknownTagException;

import crash.CrashLogManager;

import util.ReportStore;

/** JobCreator implementation that creates the Job implementation matching a job tag.
 */
public final class AppJobCreator implements JobCreator {
    public final a_2 databaseAccess;
    public final ReportStore reportStore;
    public final VungleApiClient apiClient;
    public final ActionHandler actionHandler;
    public final d adManager;
    public final CrashLogManager crashReports;

    /**
     * The constructor takes a DefaultActionHandler but stores it as the ActionHandler interface.
     */
    public AppJobCreator(a_2 databaseAccess, ReportStore reportStore,
            VungleApiClient apiClient, DefaultActionHandler actionHandler, d adManager,
            CrashLogManager crashReports) {
        this.databaseAccess = databaseAccess;
        this.reportStore = reportStore;
        this.apiClient = apiClient;
        this.actionHandler = actionHandler;
        this.adManager = adManager;
        this.crashReports = crashReports;
    }

    @Override
    public Job create(String tag) throws UnknownTagException {
        // isEmpty is true for both null and "", so a null tag throws here before startsWith is
        // ever called on it.
        if (TextUtils.isEmpty(tag)) {
            throw new UnknownTagException("Job tag is null");
        }
        if (tag.startsWith("p5.i")) {
            // These two jobs get static values from g1_2 rather than this creator's fields.
            return new ReconfigureJob(g1_2.f);
        } else if (tag.startsWith("p5.d")) {
            return new AdCleanupJob(adManager, g1_2.e);
        } else if (tag.startsWith("p5.k")) {
            return new SendReportsJob(apiClient, databaseAccess);
        } else if (tag.startsWith("p5.c")) {
            return new ReportStoreJob(reportStore, databaseAccess, adManager);
        } else if (tag.startsWith("a")) {
            return new ActionJob(actionHandler);
        } else if (tag.startsWith("j")) {
            return new CrashReportJob(crashReports);
        } else if (tag.startsWith("p5.b")) {
            return new ApiJob(apiClient, databaseAccess, adManager);
        } else {
            throw new UnknownTagException("Unknown Job Type " + tag);
        }
    }
}
