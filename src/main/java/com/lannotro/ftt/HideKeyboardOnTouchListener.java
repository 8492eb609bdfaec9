/*
 * Hides the soft keyboard whenever the activity's decor view is touched, using the touched view's
 * window token. HIDE_NOT_ALWAYS leaves a keyboard the user explicitly opened in place, and
 * returning false leaves the touch unconsumed for other handlers.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// The OnTouchListener for when the user touches the activity's decor view
public final class HideKeyboardOnTouchListener implements View.OnTouchListener {
    public final TextFieldSetupTask setupTask;

    public HideKeyboardOnTouchListener(TextFieldSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        InputMethodManager imm = (InputMethodManager) FTTMainActivity.instance
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }
}
