// Stand-in for Play Billing's internal com.google.android.gms.internal.play_billing.zzz: the first
// element of an iterable, or a default.
package com.google.android.gms.internal.play_billing;

import java.util.Iterator;

public final class zzz {
    private zzz() {}

    public static <T> T zza(Iterable<? extends T> iterable, T defaultValue) {
        Iterator<? extends T> it = iterable.iterator();
        return it.hasNext() ? it.next() : defaultValue;
    }
}
