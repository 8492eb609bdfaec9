package com.vungle.warren;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for the Vungle SDK's store of removed placement ids (not served): a() is the collection. */
public final class g2_2 {
    private final Set<String> ids = new CopyOnWriteArraySet<>();

    public Collection<String> a() {
        return ids;
    }
}
