package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (not served with the members the game calls): one instance per
 * process whose measurement part `a` keeps the events logged and the collection flag.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final Measurement a = new Measurement();

    private FirebaseAnalytics() {}

    /**
     * Ignores the context, which the real method uses to start analytics.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public static final class Measurement {
        public final List<Pair<String, Bundle>> events = new ArrayList<>();
        public boolean collectionEnabled = true;

        /** Logs an event with its parameters. */
        public synchronized void zzy(String name, Bundle params) {
            events.add(Pair.create(name, params));
        }

        /** Turns analytics collection on or off. */
        public synchronized void zzL(boolean enabled) {
            collectionEnabled = enabled;
        }
    }
}
