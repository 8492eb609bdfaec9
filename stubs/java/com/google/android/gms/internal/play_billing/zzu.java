// Stand-in for Play Billing's internal com.google.android.gms.internal.play_billing.zzu: an
// unmodifiable list (zzk copies a collection, zzl is the empty list).
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

public final class zzu<E> extends AbstractList<E> {
    private final ArrayList<E> elements;

    private zzu(ArrayList<E> elements) {
        this.elements = elements;
    }

    public static <E> zzu<E> zzk(Collection<? extends E> collection) {
        return new zzu<>(new ArrayList<E>(collection));
    }

    public static <E> zzu<E> zzl() {
        return new zzu<>(new ArrayList<E>());
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }
}
