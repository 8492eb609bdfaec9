/*
 * When crash reporting is enabled, lists the log directory through a NameSuffixFilter built with
 * "_crash", sorts the result and passes at most crashBatchMax files to the sender. Whether
 * reporting is disabled, no files are found or files are sent, complete() still runs and the job
 * returns 0.
 */
package app.jobs;

import android.os.Bundle;
import android.util.Log;

import crash.CrashLogManager;
import crash.FileComparator;
import crash.NameSuffixFilter;

import java.io.File;
import java.util.Arrays;

/** A Job implementation that collects the crash log files and hands them over for sending.
 **/
public final class CrashReportJob implements Job {
    public static final int RESULT_OK = 0;

    private final CrashLogManager crashReports;

    public CrashReportJob(CrashLogManager crashReports) {
        this.crashReports = crashReports;
    }

    @Override
    public int runJob(Bundle bundle, JobCallback callback) {
        if (!crashReports.crashReportEnabled.get()) {
            Log.d("f", "Crash report disabled, no need to send crash log files.");
        } else {
            int batchMax = crashReports.crashBatchMax.get();
            File directory = crashReports.logStore.directory;
            File[] files = null;
            File[] crashFiles;
            // A missing or absent directory is treated the same as a directory with no matching
            // files.
            if (directory == null || !directory.exists()) {
                crashFiles = null;
            } else {
                crashFiles = directory.listFiles(new NameSuffixFilter("_crash"));
            }
            if (crashFiles != null && crashFiles.length != 0) {
                // send at most batchMax files, in comparator order
                Arrays.sort(crashFiles, new FileComparator());
                // With 7 files and a batchMax of 5, the first 5 in sorted order are sent; a
                // batchMax of 0 gives an empty array, so nothing is sent.
                files = Arrays.copyOfRange(crashFiles, 0, Math.min(crashFiles.length, batchMax));
            }
            if (files != null && files.length != 0) {
                crashReports.sender.sendCrashLogs(files);
            } else {
                Log.d("f", "No need to send empty crash log files.");
            }
        }
        // complete() runs on every path, including when reporting is disabled.
        crashReports.complete();
        return 0;
    }
}
