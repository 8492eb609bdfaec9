package com.google.android.play.core.assetpacks;

/** Stand-in for Play Core's second update dispatcher (not served): a is the listener an update goes to. */
public final class x1_2 {
    public final q1_2.Listener a;

    public x1_2(q1_2.Listener listener) {
        this.a = listener;
    }
}
