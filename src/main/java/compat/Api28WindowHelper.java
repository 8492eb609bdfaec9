/*
 * Sets the cutout mode only on the params passed in; the caller must still apply them to the
 * window.
 */
package compat;

import android.view.WindowManager;

/** API 28-29: the game draws into the display cutout on the short edges. */
public class Api28WindowHelper {
    public static void apply(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
