/*
 * Mutable description of one job, handed to JobCallback.execute. The tag is fixed at construction,
 * and everything else is a public field with a default. copy gives a new JobInfo whose fields can
 * change on their own, but it shares extras, so editing the copy's Bundle also edits the
 * original's.
 */
package app.jobs;

import android.os.Bundle;
import android.util.Log;

/** Encapsulating the information about job that is to be scheduled.
 **/
public final class JobInfo implements Cloneable {
    /** Whether the job requires the device to be charging. */
    public boolean requiresCharging;
    /** The Bundle that can be sent with the job */
    public Bundle extras = new Bundle();
    /** The network requirement for the job. */
    public int networkType = 1;
    /** The maximum number of retries allowed */
    public int retryLimit = 2;
    /** Specifies how we recreate the job upon failure */
    public int backoffPolicy = 0;
    /** Delay before the job is run, in milliseconds. */
    public long startDelay;
    public long flexDelay;
    public long intervalDelay;
    /** The identifier of the Job */
    public final String tag;

    /**
     * The tag is the only value a caller must supply. The defaults are network 1, retry limit 2,
     * backoff 0 and zero delays.
     */
    public JobInfo(String tag) {
        this.tag = tag;
    }

    /**
     * Shallow copy: the copy shares the same extras Bundle. The class implements Cloneable, so the
     * catch branch and a null result do not occur.
     */
    public JobInfo copy() {
        JobInfo newCopy = null;
        try {
            // Object.clone copies every field, including the final tag and the extras reference.
            newCopy = (JobInfo) clone();
        } catch (CloneNotSupportedException e) {
            Log.e("JobInfo", Log.getStackTraceString(e));
        }
        return newCopy;
    }

}
