package app.jobs;

/** Schedules a job described by a JobInfo2. */
public interface JobCallback {
    void execute(JobInfo2 jobInfo);
}
