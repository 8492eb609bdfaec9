/*
 * On gaining focus, marks the field activated and pressed with a visible cursor, and posts a
 * FocusRequestRunnable that 200 ms later requests focus again if the view has lost it; losing
 * focus does nothing.
 */
package com.lannotro.ftt;

import android.view.View;

// An OnFocusChangeListener implementation for text fields
public final class TextFieldFocusListener implements View.OnFocusChangeListener {
    public final TextFieldSetupTask setupTask;

    public TextFieldFocusListener(TextFieldSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.postDelayed(new FocusRequestRunnable(v), 200);
            setupTask.textField.editText.setActivated(true);
            setupTask.textField.editText.setPressed(true);
            setupTask.textField.editText.setCursorVisible(true);
        }
    }
}
