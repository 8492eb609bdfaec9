package com.google.android.play.core.assetpacks;

/** Stand-in for a Play Core pack update (not served): d the pack name, f its number, g its value. */
public final class w1_2 {
    public final Object d;
    public final int f;
    public final long g;

    public w1_2(String name, int number, long value) {
        this.d = name;
        this.f = number;
        this.g = value;
    }
}
