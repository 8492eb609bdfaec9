package app.jobs;

import android.os.Bundle;

import com.vungle.warren.Vungle;

/** A Job implementation that will be called for reconfiguration of the SDK.
 **/
public final class ReconfigureJob implements Job {
    public static final int RESULT_OK = 0;

    private final ReconfigureListener listener;

    public ReconfigureJob(ReconfigureListener listener) {
        this.listener = listener;
    }

    @Override
    public int runJob(Bundle bundle, JobCallback callback) {
        // The appId only needs to be present; its value is not read further, since reConfigure
        // takes no arguments.
        String appId = bundle.getString("appId", null);
        if (appId == null) {
            return 1; // no app id
        }

        Vungle.reConfigure();
        return 0;
    }

    public interface ReconfigureListener {
    }

}
