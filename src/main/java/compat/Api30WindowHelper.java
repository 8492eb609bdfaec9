/*
 * Changes only the params it is given; the mode takes effect once the caller applies them to a
 * window.
 */
package compat;

import android.view.WindowManager;

/** API 30 and later: the game draws into the display cutout on every edge. */
public class Api30WindowHelper {
    public static void apply(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
