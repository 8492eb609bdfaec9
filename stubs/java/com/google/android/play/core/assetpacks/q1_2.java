package com.google.android.play.core.assetpacks;

/** Stand-in for Play Core's update dispatcher (not served): a is the listener an update goes to. */
public final class q1_2 {
    public final Listener a;

    public q1_2(Listener listener) {
        this.a = listener;
    }

    /** Receives a pack update: its number, its value, the pack name. */
    public interface Listener {
        void a(int number, long value, String name);
    }
}
