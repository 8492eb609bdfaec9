/*
 * Packs an action code with a JSON body or URL list into a job description and, when the job runs,
 * dispatches on that code to the action handler to post decoded JSON, load URLs, collect asset
 * URLs or cancel URLs. buildInfo writes the same bundle keys that runJob reads, so both must
 * change together. A return of 2 leaves a rewritten "extra_urls" list in the bundle; every other
 * path returns 0.
 */
package app.jobs;

import actions.ActionHandler;

import android.os.Bundle;

import json.JsonData;
import json.JsonDecoder;

public final class ActionJob implements Job {
    public static final int RESULT_OK = 0;

    private final ActionHandler actionHandler;

    public ActionJob(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public static JobInfo buildInfo(int action, String body, String[] urls, int backOffPolicy) {
        Bundle bundle = new Bundle();
        bundle.putInt("action_extra", action);
        bundle.putString("extra_body", body);
        bundle.putStringArray("extra_urls", urls);

        // Tag "a" fails every "p5." check in AppJobCreator.create and then matches its "a" prefix,
        // which yields an ActionJob.
        final JobInfo userActionJob = new JobInfo("a");
        userActionJob.requiresCharging = false;
        userActionJob.extras = bundle;
        userActionJob.intervalDelay = 2000L;
        userActionJob.networkType = 1;
        userActionJob.backoffPolicy = backOffPolicy;
        userActionJob.retryLimit = 5;

        return userActionJob;
    }

    @Override
    public int runJob(Bundle bundle, JobCallback callback) {
        // A missing key gives -1, which matches no branch, so the job returns 0 without doing
        // anything.
        final int action = bundle.getInt("action_extra", -1);
        if (action == 0) {
            String body = bundle.getString("extra_body");
            JsonDecoder decoder = new JsonDecoder();
            JsonData deviceData = decoder.decode(JsonData.class, body);
            actionHandler.post(deviceData.asObject());
        } else if (action == 1) {
            String[] loadUrls = bundle.getStringArray("extra_urls");
            if (loadUrls != null) {
                String[] failedUrls = actionHandler.load(loadUrls);
                // Failed URLs replace the bundle's list, so a later run retries only those:
                // loading three URLs with one failure leaves that one URL stored and returns 2.
                if (failedUrls.length != 0) {
                    bundle.putStringArray("extra_urls", failedUrls);
                    return 2;
                }
            }
        } else if (action == 2) {
            // This branch only stores the handler's asset URLs in the bundle and returns 2; it
            // loads none of them itself.
            String[] assetUrls = actionHandler.assetUrls();
            if (assetUrls.length != 0) {
                bundle.putStringArray("extra_urls", assetUrls);
                return 2;
            }
        } else if (action == 3) {
            String[] urls = bundle.getStringArray("extra_urls");
            if (urls != null) {
                actionHandler.cancel(urls);
            }
        }
        // Unknown codes, null URL arrays and empty results all end here.
        return 0;
    }
}
