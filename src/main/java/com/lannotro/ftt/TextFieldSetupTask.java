/*
 * Builds a field's FieldEditText on the UI thread, where FTTKeyboard posts it, and stores it in
 * the state record. The view is styled as a centred single-line field with white text on a
 * transparent background, added to the activity at zero size until SetTextFieldPosition sizes it,
 * and given text 20 units high scaled by density. Each run installs a new
 * HideKeyboardOnTouchListener on the decor view, replacing the previous one.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.lannotro.ftt.FTTKeyboard.TextFieldState;

// A Runnable that creates and sets up a text field
public final class TextFieldSetupTask implements Runnable {
    public final TextFieldState textField;

    public TextFieldSetupTask(TextFieldState textField) {
        this.textField = textField;
    }

    public void run() {
        FTTMainActivity activity = FTTMainActivity.instance;
        activity.getWindow().getDecorView().setOnTouchListener(new HideKeyboardOnTouchListener(this));

        // textField.new binds the view to this record, so its input connection reads this field's
        // allowAllChars.
        textField.editText = textField.new FieldEditText(activity);
        textField.editText.setGravity(Gravity.CENTER);
        textField.editText.setSingleLine();
        textField.editText.setTextColor(Color.WHITE);
        textField.editText.setPadding(0, 0, 0, 0);
        textField.editText.setBackgroundColor(Color.TRANSPARENT);
        textField.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        textField.editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        textField.editText.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);
        activity.addContentView(textField.editText, layoutParams);

        Context context = activity.getApplicationContext();
        float densityMultiplier = context.getResources().getDisplayMetrics().density;
        // Example: density 2.75 gives 55 pixels; COMPLEX_UNIT_PX stops the value being scaled
        // again.
        float scaledSizeInPixels = 20 * densityMultiplier;
        textField.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSizeInPixels);

        textField.editText.setOnFocusChangeListener(new TextFieldFocusListener(this));
        textField.editText.addTextChangedListener(new FilterTextWatcher(this));
    }
}
