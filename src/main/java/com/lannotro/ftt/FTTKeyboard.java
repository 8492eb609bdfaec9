/*
 * Keeps a static list of on-screen text fields, each addressed by an integer id, and drives their
 * Android EditText views from calls that may come from any thread. AddTextfield allocates an id
 * and posts a TextFieldSetupTask that builds the view, so each later step that touches a field's
 * view is posted with runOnUiThread and relies on that view existing by then. The list and nextId
 * are guarded by the class lock, which AddTextfield, findTextField and the removal in
 * EnableTextfield take. Input is filtered twice: the input connection filters IME text as it
 * arrives and FilterTextWatcher filters the buffer afterwards, both through isAllowedChar unless
 * the field allows all characters. One keyboardShown flag is shared by all fields.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;

import widget.BaseEditText;

public class FTTKeyboard {
    /**
     * Next id to hand out; ids start at 0, rise by one per AddTextfield and are never reused, even
     * after an entry is deleted.
     */
    public static int nextId = 0;

    /**
     * Created by the first AddTextfield; until then findTextField treats it as empty.
     */
    public static ArrayList<TextFieldState> textFields = null;

    /**
     * Per-field record: the calling thread reads and writes its plain fields, while editText is
     * built and used on the UI thread.
     */
    public static final class TextFieldState {
        /**
         * -1 until the first EnableTextfield call, then 1 for enabled or 0 for disabled; -1
         * matches neither skip test there, so the first call always applies.
         */
        public int enabledState = -1;

        /**
         * Position in real screen pixels, computed by SetTextFieldPosition and reapplied each time
         * the field is enabled.
         */
        public float posX;
        public float posY;

        public final int id;
        /**
         * Null until the posted TextFieldSetupTask has run; GetText uses this to choose
         * initialText over text.
         */
        public FieldEditText editText;
        /**
         * Null until SetTextFieldPosition runs; EnableTextfield reapplies it only when set.
         */
        public ViewGroup.LayoutParams layoutParams;

        /**
         * Last value passed to SetText, returned by GetText while no view exists yet.
         */
        public String initialText;
        /**
         * Copy of the view's contents, written by FilterTextWatcher after each change; null until
         * the watcher first fires.
         */
        public String text;
        /**
         * Kept so that enabling restores the placeholder, since disabling sets the view's hint to
         * an empty string.
         */
        public String hint;

        /**
         * Each field's own flags govern its filtering and uppercasing.
         */
        public boolean allowAllChars;
        public boolean forceUppercase;

        public final class FieldEditText extends BaseEditText {
            public FieldEditText(FTTMainActivity activity) {
                super(activity, null);
            }

            /**
             * Wraps the IME connection so that text from the soft keyboard passes through
             * isAllowedChar before it reaches the field.
             */
            public final class FilteringInputConnection extends InputConnectionWrapper {
                public FilteringInputConnection(InputConnection target) {
                    super(target, true);
                }

                @Override
                public boolean commitText(CharSequence text, int newCursorPosition) {
                    // Reads the enclosing TextFieldState's flag at call time, so a later change to
                    // allowAllChars applies without a new connection.
                    if (allowAllChars) {
                        return super.commitText(text, newCursorPosition);
                    }
                    // Filter the text to only allow valid characters
                    StringBuilder filtered = new StringBuilder();
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        if (FTTKeyboard.isAllowedChar(c)) {
                            filtered.append(c);
                        }
                    }
                    // Only commit if there are valid characters
                    if (filtered.length() > 0) {
                        return super.commitText(filtered, newCursorPosition);
                    }
                    // Nothing passed the filter, for example "!?" leaves the builder empty, so
                    // nothing is committed and false goes back to the IME; "a-b" would commit
                    // "ab".
                    return false;
                }

                @Override
                public boolean setComposingText(CharSequence text, int newCursorPosition) {
                    if (allowAllChars) {
                        return super.setComposingText(text, newCursorPosition);
                    }
                    // Filter the text to only allow valid characters
                    StringBuilder filtered = new StringBuilder();
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        if (FTTKeyboard.isAllowedChar(c)) {
                            filtered.append(c);
                        }
                    }
                    // Only set composing text if there are valid characters
                    if (filtered.length() > 0) {
                        return super.setComposingText(filtered, newCursorPosition);
                    }
                    // If no valid characters, pass the original text through unchanged
                    return super.setComposingText(text, newCursorPosition);
                }

                /**
                 * A one-character delete before the cursor is replayed as a DEL key down and up
                 * pair; because of the short-circuit &&, the up event is sent only if the down
                 * event succeeded.
                 */
                @Override
                public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                    // Handle backspace properly
                    if (beforeLength == 1 && afterLength == 0) {
                        // This is a backspace
                        return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                                && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                    }
                    // Any other deletion, such as text after the cursor or more than one
                    // character, passes through unchanged.
                    return super.deleteSurroundingText(beforeLength, afterLength);
                }

                @Override
                public boolean sendKeyEvent(KeyEvent event) {
                    return super.sendKeyEvent(event);
                }
            }

            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                // Every connection the framework asks this view for is wrapped, so the filter
                // applies to all IME input.
                InputConnection baseConnection = super.onCreateInputConnection(outAttrs);
                return new FilteringInputConnection(baseConnection);
            }
        }

        /**
         * Leaves editText null; the view is built later by TextFieldSetupTask.
         */
        public TextFieldState(int id, boolean allowAllChars, boolean forceUppercase) {
            this.id = id;

            this.allowAllChars = allowAllChars;
            this.forceUppercase = forceUppercase;

            layoutParams = null;
            text = null;
        }
    }

    /**
     * Accepts only ASCII space, digits and letters; punctuation, accented letters and other
     * Unicode characters are rejected. Callers pass a char, which is boxed to Character and
     * unboxed for the comparisons.
     */
    public static boolean isAllowedChar(Character c) {
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * Returns the id given to the new field and requires FTTMainActivity.instance to be set. The
     * setup task is posted before the entry joins the list; runOnUiThread runs it at once on the
     * UI thread and later otherwise, so editText may still be null when this returns.
     */
    public static synchronized int AddTextfield(boolean allowAllChars, boolean forceUppercase) {
        final TextFieldState newTextField = new TextFieldState(nextId, allowAllChars, forceUppercase);
        FTTMainActivity activity = FTTMainActivity.instance;
        activity.runOnUiThread(new TextFieldSetupTask(newTextField));
        if (textFields == null) {
            textFields = new ArrayList<TextFieldState>();
        }
        textFields.add(newTextField);
        nextId++;
        return nextId - 1;
    }

    public static void EnableTextfield(final int id, final boolean enable, final boolean deleteEntry) {
        final TextFieldState field = findTextField(id);
        if (field != null) {
            // Skips a request that would not change the state, unless deleteEntry is set, since
            // the removal still has to be posted.
            if ((field.enabledState == 0x01) && (enable == true) && (deleteEntry == false)) {
                return;
            }
            if ((field.enabledState == 0x00) && (enable == false) && (deleteEntry == false)) {
                return;
            }
            // The state is recorded on the calling thread before the UI work runs, so an identical
            // call made right after is skipped even if the first has not reached the view yet.
            field.enabledState = (enable == true) ? 0x01 : 0x00;

            FTTMainActivity activity = FTTMainActivity.instance;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Restores visibility, focus, colour, hint, cursor and the stored position and
                    // size, undoing what the disable branch changes.
                    if (enable == true) {
                        field.editText.setFocusable(true);
                        field.editText.requestFocus();
                        field.editText.setVisibility(View.VISIBLE);
                        field.editText.setTextColor(Color.WHITE);
                        field.editText.setFocusableInTouchMode(true);
                        field.editText.setHint(field.hint);
                        field.editText.setCursorVisible(true);
                        field.editText.setX(field.posX);
                        field.editText.setY(field.posY);
                        if (field.layoutParams != null) {
                            field.editText.setLayoutParams(field.layoutParams);
                        }
                    } else {
                        // INVISIBLE, unlike GONE, keeps the view's place in the layout.
                        field.editText.setVisibility(View.INVISIBLE);
                        field.editText.setTextColor(Color.TRANSPARENT);
                        field.editText.setHint("");
                        field.editText.setCursorVisible(false);
                    }

                    // Removal runs on the UI thread after the view update and takes the class lock
                    // used by findTextField and AddTextfield; only the first entry with the id is
                    // removed, and the view is not taken out of the activity here.
                    if (deleteEntry == true) {
                        synchronized (FTTKeyboard.class) {
                            for (int i = 0; i < textFields.size(); i++) {
                                TextFieldState textField = textFields.get(i);
                                if (textField.id == id) {
                                    textFields.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null for an unknown or deleted id, initialText while the view does not exist, and
     * afterwards the watcher's copy of the view text.
     */
    public static String GetText(int id) {
        final TextFieldState field = findTextField(id);
        if (field != null) {
            if (field.editText == null) {
                return field.initialText;
            } else {
                return field.text;
            }
        }
        return null;
    }

    /**
     * Length of GetText's result, with 0 when it is null.
     */
    public static int GetTextLength(int id) {
        String text = GetText(id);
        return (text != null) ? text.length() : 0;
    }

    /**
     * The shared keyboardShown flag is cleared only when the id is found; an unknown id leaves it
     * unchanged.
     */
    public static void HideKeyboard(final int id) {
        FTTMainActivity activity = FTTMainActivity.instance;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextFieldState field = findTextField(id);
                if (field != null) {

                    InputMethodManager imm = (InputMethodManager) FTTMainActivity.instance
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(field.editText.getWindowToken(), 0);
                    field.editText.clearFocus();
                    keyboardShown = false;
                }
            }

        });
    }

    /**
     * Each call appends a new LengthFilter after the filters already on the view, including ones
     * added by earlier calls.
     */
    public static void SetMaximumCharacters(final int id, final int number) {
        FTTMainActivity activity = FTTMainActivity.instance;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextFieldState field = findTextField(id);

                if (field != null) {
                    InputFilter[] currfilterArray = field.editText.getFilters();

                    InputFilter.LengthFilter newfilter = new InputFilter.LengthFilter(number);

                    InputFilter[] newfilterArray = new InputFilter[currfilterArray.length + 1];

                    for (int i = 0; i < currfilterArray.length; i++) {
                        newfilterArray[i] = currfilterArray[i];
                    }
                    newfilterArray[currfilterArray.length] = newfilter;

                    field.editText.setFilters(newfilterArray);
                }
            }
        });
    }

    /**
     * Stores the hint as well as applying it so that EnableTextfield can restore it; the hint
     * colour is opaque grey, ARGB 0xFF888888.
     */
    public static void SetPlaceHolderText(final int id, final String placeholder) {
        FTTMainActivity activity = FTTMainActivity.instance;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextFieldState field = findTextField(id);

                if (field != null) {
                    field.hint = placeholder;
                    field.editText.setHint(placeholder);
                    field.editText.setHintTextColor(0xFF888888);
                }

            }
        });
    }

    /**
     * initialText is set at once on the caller's thread; the posted update puts the cursor at the
     * end, and setText also fires FilterTextWatcher, which filters the value and updates text.
     */
    public static void SetText(final int id, final String text) {
        final TextFieldState field = findTextField(id);
        if (field != null) {
            field.initialText = text;

            FTTMainActivity activity = FTTMainActivity.instance;

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    field.editText.setText(text, TextView.BufferType.NORMAL);
                    field.editText.setSelection(field.editText.getText().length());
                }
            });
        }
    }

    /**
     * Converts a rectangle given in viewport units into real screen pixels, scaling each axis on
     * its own.
     */
    public static void SetTextFieldPosition(final int id, final int x, final int y, final int width, final int height) {
        FTTMainActivity activity = FTTMainActivity.instance;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextFieldState field = findTextField(id);
                if (field != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    FTTMainActivity.instance.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                    float realWidthPixels = dm.widthPixels;
                    float realHeightPixels = dm.heightPixels;

                    // Example: a 2160x1080 real display with a 1080x540 viewport gives 2 on both
                    // axes, so x=100 and width=300 become 200 and 600 pixels.
                    float multiplierX = realWidthPixels / FTTMainActivity.viewportWidth;
                    float multiplierY = realHeightPixels / FTTMainActivity.viewportHeight;

                    field.posX = x * multiplierX;
                    field.posY = y * multiplierY;

                    field.editText.setX(field.posX);
                    field.editText.setY(field.posY);

                    // The int cast truncates sizes to whole pixels.
                    int realDeviceWidthInPixels = (int) (width * multiplierX);
                    int realDeviceHeightInPixels = (int) (height * multiplierY);

                    // The view's own params object is changed in place and kept so that
                    // EnableTextfield can reapply it.
                    field.layoutParams = field.editText.getLayoutParams();

                    field.layoutParams.width = realDeviceWidthInPixels;
                    field.layoutParams.height = realDeviceHeightInPixels;

                    field.editText.setLayoutParams(field.layoutParams);
                }

            }
        });
    }

    /**
     * One flag for all fields, written by ShowKeyboard, HideKeyboard and Visible and read by
     * ToggleKeyboard.
     */
    public static boolean keyboardShown = false;

    /**
     * Makes the field visible and focused before asking for the soft keyboard; SHOW_IMPLICIT is a
     * request, and the flag is set to true whatever the system does with it.
     */
    public static void ShowKeyboard(final int id) {
        FTTMainActivity activity = FTTMainActivity.instance;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextFieldState field = findTextField(id);
                if (field != null) {
                    final InputMethodManager imm = (InputMethodManager) FTTMainActivity.instance
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    field.editText.setVisibility(View.VISIBLE);
                    field.editText.requestFocus();
                    imm.showSoftInput(field.editText, InputMethodManager.SHOW_IMPLICIT);
                    keyboardShown = true;
                }
            }

        });
    }

    /**
     * Decides on the calling thread from the shared flag, so a show or hide still queued on the UI
     * thread is not yet reflected in it.
     */
    public static void ToggleKeyboard(final int id) {
        if (keyboardShown) {
            HideKeyboard(id);
        } else {
            ShowKeyboard(id);
        }
    }

    /**
     * Estimates from the visible window frame whether the soft keyboard is open and stores the
     * answer in keyboardShown; every call also posts a reapplication of the full-screen flags.
     */
    public static boolean Visible() {
        final Rect rect = new Rect();
        FTTMainActivity activity = FTTMainActivity.instance;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // if the bottom of the visible frame is more than 100 pixels above maxDisplaySize, the keyboard is
        // probably open
        if (rect.bottom < activity.maxDisplaySize - 100) {
            // Example: with maxDisplaySize 2400, a visible bottom of 1500 lies below 2300, so the
            // flag becomes true; a bottom of 2350 makes it false.
            keyboardShown = true;
        } else {
            keyboardShown = false;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                FTTMainActivity.instance.applyFullscreenFlags();
            }
        });

        return keyboardShown;
    }

    /**
     * Linear search by id under the class lock; returns null when the list has not been created or
     * no entry has the id.
     */
    public static synchronized TextFieldState findTextField(int id) {
        if (textFields != null) {
            for (int i = 0; i < textFields.size(); i++) {
                TextFieldState textField = textFields.get(i);
                if (textField.id == id) {
                    return textField;
                }
            }
        }
        return null;
    }
}
