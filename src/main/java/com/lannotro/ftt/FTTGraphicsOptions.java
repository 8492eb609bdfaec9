/*
 * Keeps graphics settings in static fields, plus a table that SetGraphicsOption writes by option
 * and slot; nothing in this class reads them back.
 */
package com.lannotro.ftt;

import android.content.Context;

/**
 * Graphics options restored by FTTMainActivity from GraphicsOptions.bin; the saved settings are
 * the file's extra values, kept as read.
 */
public class FTTGraphicsOptions {
    public static Context context;
    public static int savedSetting0;
    public static int savedSetting1;
    public static int savedSetting2;
    public static int savedSetting3;
    public static long savedLongSetting;

    /** Values by option (0 to 2), then by the slot given with it. */
    public static final int[][] options = new int[3][1];

    /**
     * Each option has only slot 0, so any other slot, or an option outside 0 to 2, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void SetGraphicsOption(int option, int slot, int value) {
        options[option][slot] = value;
    }
}
