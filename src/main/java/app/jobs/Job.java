package app.jobs;

import android.os.Bundle;

/** One piece of background work, run with the extras of its JobInfo. */
public interface Job {
    /**
     * @param bundle the job's extras
     * @param callback schedules further jobs
     * @return 0 done, 1 failed, 2 to be retried
     */
    int runJob(Bundle bundle, JobCallback callback);
}
