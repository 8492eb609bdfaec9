/*
 * Bundles crash report settings as atomics, so a job on another thread sees changes made by the
 * caller, together with the log directory and the send callback.
 */
package crash;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import util.ReportStore;

/** Crash report settings, the store of crash log files and the sender that sends them. */
public final class CrashLogManager {
    public final AtomicBoolean crashReportEnabled = new AtomicBoolean(true);
    /**
     * The jobs test sets this to 2 and expects only the two oldest _crash files to be sent.
     */
    public final AtomicInteger crashBatchMax = new AtomicInteger(5);
    public final AtomicInteger completedRuns = new AtomicInteger();
    public final ReportStore logStore;
    public final Sender sender;

    public CrashLogManager(ReportStore logStore, Sender sender) {
        this.logStore = logStore;
        this.sender = sender;
    }

    /** Marks the end of a crash report run. */
    public void complete() {
        // Counted even when reporting is disabled: the jobs test expects two completed runs after
        // one enabled and one disabled run.
        completedRuns.incrementAndGet();
    }

    public interface Sender {
        void sendCrashLogs(File[] files);
    }
}
