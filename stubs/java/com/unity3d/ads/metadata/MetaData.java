package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Unity Ads' metadata (not served): entries set on one instance are kept, and commit
 * hands them on to the SDK's shared store (here a process-wide map).
 */
public final class MetaData {
    public static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    /**
     * Writes to a process-wide map, not SDK storage.
     */
    public void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
    }
}
