/*
 * Given to each Job.runJob so a job can schedule further JobInfo descriptions.
 */
package app.jobs;

/** Schedules a job described by a JobInfo. */
public interface JobCallback {
    void execute(JobInfo jobInfo);
}
