package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Analytics (not served): one instance per process holding a client id
 * generated on first use; each new tracker carries it as "&cid".
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final String clientId = UUID.randomUUID().toString();

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Ignores configResId, whose XML tracker settings the real method reads.
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        tracker.set("&cid", clientId);
        return tracker;
    }
}
