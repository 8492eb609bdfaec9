package com.vungle.warren;

import app.jobs.ReconfigureJob;

/**
 * Stand-in for the Vungle SDK's static state (not served): e the store of removed placement ids,
 * f the reconfiguration listener the SDK sets.
 */
public final class g1_2 {
    public static g2_2 e = new g2_2();
    public static ReconfigureJob.ReconfigureListener f;

    private g1_2() {}
}
