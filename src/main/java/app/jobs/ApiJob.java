/*
 * Job that reads the "body" extra, passes it to the API client and executes the returned call. It
 * maps the outcome onto the Job result codes: success, failure or retry. The callback is never
 * used, so this job schedules no follow-ups.
 */
package app.jobs;

import android.os.Bundle;

import com.vungle.warren.VungleApiClient;
import com.vungle.warren.d;
import com.vungle.warren.persistence.a_2;

import network.ApiResponse;

import java.io.IOException;
import java.net.HttpURLConnection;

/** A Job implementation that sends the body in its extras through the API client. */
public final class ApiJob implements Job {
    private final VungleApiClient apiClient;
    private final a_2 databaseAccess;
    private final d adManager;

    public ApiJob(VungleApiClient apiClient, a_2 databaseAccess, d adManager) {
        this.apiClient = apiClient;
        this.databaseAccess = databaseAccess;
        this.adManager = adManager;
    }

    @Override
    public int runJob(Bundle bundle, JobCallback callback) {
        String body = bundle.getString("body");
        // A missing body gives 1, failed, so the job is not retried.
        if (body == null) {
            return 1;
        }
        try {
            ApiResponse response = apiClient.j(body).execute();
            // Only 200 counts as done. A 201 or 204 also gives 1.
            return response.raw.code == HttpURLConnection.HTTP_OK ? 0 : 1;
        } catch (IOException e) {
            // Only an IOException asks for a retry. Other exceptions propagate out of runJob.
            return 2;
        }
    }
}
