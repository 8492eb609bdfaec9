package com.google.android.play.core.assetpacks;

/** Stand-in for a Play Core pack update (not served): d the pack name, e its number, f its value. */
public final class p1 {
    public final Object d;
    public final int e;
    public final long f;

    public p1(String name, int number, long value) {
        this.d = name;
        this.e = number;
        this.f = value;
    }
}
