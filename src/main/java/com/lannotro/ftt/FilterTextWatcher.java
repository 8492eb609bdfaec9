package com.lannotro.ftt;

import android.text.Editable;
import android.text.TextWatcher;

// A TextWatcher implementation that filters text based on allowed characters
public final class FilterTextWatcher implements TextWatcher {
    public final TextFieldSetupTask setupTask;

    public FilterTextWatcher(TextFieldSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (setupTask.textField.forceUppercase) {
            if (s.length() == 0) {
                return;
            }
            int cursorIndex = setupTask.textField.editText.getSelectionStart();
            String originalString = s.toString();
            String uppercaseString = originalString.toUpperCase();
            if (uppercaseString.length() > 0 && !s.toString().equals(uppercaseString)) {
                // setText re-enters this watcher; the second pass sees an all-uppercase string and
                // stops. The old cursor index is restored only if it still fits the new text.
                setupTask.textField.editText.setText(uppercaseString);
                CharSequence editable = setupTask.textField.editText.getText();
                if (editable != null && cursorIndex >= 0 && cursorIndex <= editable.length()) {
                    setupTask.textField.editText.setSelection(cursorIndex);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filter the text to only allow valid characters
        if (!setupTask.textField.allowAllChars) {
            StringBuilder filtered = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (setupTask.textField.allowAllChars || FTTKeyboard.isAllowedChar(c)) {
                    filtered.append(c);
                }
            }

            // Only update if the filtered string is different
            if (!s.toString().equals(filtered.toString())) {
                s.clear();
                s.append(filtered);
            }
        }

        // Update the text field state from the view's text: once onTextChanged's setText has
        // replaced the buffer, s is the old one
        setupTask.textField.text = setupTask.textField.editText.getText().toString();
    }
}
