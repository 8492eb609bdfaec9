package com.google.android.play.core.assetpacks;

import listeners.UpdateListener;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Play Core's listener registry (not served): d the registered listeners. */
public final class v_2 {
    public final Set<UpdateListener> d = new HashSet<>();
}
