/*
 * Reads stored report entries from the repository and sends each one through the API client.
 * runJob submits one of two repository tasks to repository.b, chosen by the sendAll flag, and
 * waits for the resulting list through FutureResult. Each entry's c() is then sent with
 * apiClient.j: a 200 passes the entry to f, and any other code or an IOException marks entries
 * with 3 and saves them with w. It returns 0 when all entries are sent, 1 on a null list, database
 * error or delayed reschedule, and 2 after an IOException.
 */
package app.jobs;

import android.os.Bundle;
import android.util.Log;

import com.vungle.warren.VungleApiClient;
import com.vungle.warren.model.o_2;
import com.vungle.warren.persistence.DatabaseHelper;
import com.vungle.warren.persistence.a_2;

import network.ApiResponse;

import util.FutureResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Future;

/** A Job implementation that sends the stored report entries through the API client.
 */
public final class SendReportsJob implements Job {
    public static final int RESULT_OK = 0;

    private final a_2 repository;
    private final VungleApiClient apiClient;

    /**
     * The API client comes first in the arguments, the reverse of the field order.
     */
    public SendReportsJob(VungleApiClient apiClient,
            a_2 repository) {
        this.repository = repository;
        this.apiClient = apiClient;
    }

    /** Factory method. Will take the sendAll flag and build a JobInfo.
     *
     */
    public static JobInfo buildInfo(boolean sendAll) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("sendAll", sendAll);

        int retries = 5;
        // Tag "p5.k" matches the prefix that AppJobCreator maps to SendReportsJob.
        JobInfo sendReportJob = new JobInfo("p5.k");
        sendReportJob.extras = bundle;
        sendReportJob.retryLimit = retries;
        sendReportJob.intervalDelay = 30000;
        sendReportJob.networkType = 1;

        return sendReportJob;
    }

    @Override
    public int runJob(Bundle bundle, JobCallback callback) {
        final boolean sendAll = bundle.getBoolean("sendAll", false);

        Future future;
        // The flag only selects which repository task supplies the entry list; the sending loop is
        // the same for both.
        if (sendAll) {
            future = repository.b.submit(new com.vungle.warren.persistence.b_2(repository));
        } else {
            future = repository.b.submit(new com.vungle.warren.persistence.c_2(repository));
        }
        FutureResult<List<o_2>> logEntryFuture = new FutureResult<>(future);

        // A null list ends the run with 1 before anything is sent.
        List<o_2> list = logEntryFuture.get();
        if (list == null) {
            return 1;
        }
        for (o_2 entry : list) {
            try {
                ApiResponse response = apiClient.j(entry.c()).execute();
                // Only HTTP 200 calls f(entry); any other code sets entry.a to 3 and saves it with w.
                if (response.raw.code == HttpURLConnection.HTTP_OK) {
                    repository.f(entry);
                } else {
                    entry.a = 3;
                    repository.w(entry);
                    // A positive delay schedules a new run with sendAll false and that start
                    // delay, then returns 1 at once; entries after this one are left for that
                    // later run.
                    long delay = VungleApiClient.f(response);
                    if (delay > 0) {
                        JobInfo jobInfo = buildInfo(false);
                        jobInfo.startDelay = delay;
                        callback.execute(jobInfo);
                        return 1;
                    }
                }
            } catch (DatabaseHelper.DBException e) {
                // A database failure in f or w stops the loop and returns 1.
                return 1;
            } catch (IOException e) {
                Log.d("p5.k", "SendReportsJob: IOEx");
                // After a network failure, every entry in the fetched list is set to 3 and saved;
                // a save failure returns 1, otherwise the job returns 2.
                for (o_2 reportEntry : list) {
                    reportEntry.a = 3;
                    try {
                        repository.w(reportEntry);
                    } catch (DatabaseHelper.DBException dbExc) {
                        return 1;
                    }
                }
                Log.e("p5.k", Log.getStackTraceString(e));
                return 2;
            }
        }

        // Reached only when the loop finishes without an early return.
        return 0;
    }

}
