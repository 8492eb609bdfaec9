/*
 * Builds a non-cancelable alert with a title, a message and up to three buttons, each added only
 * when its label is non-null, and shows it through FTTMainActivity.instance.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.AlertDialog;

public class FTTNativeDialog {
    public void ShowNativeDialog(final String title, final String description, final String button1, final String button2, final String button3) {
        Activity activity = FTTMainActivity.instance;
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title).setMessage(description).setCancelable(false);
        if (button1 != null) {
            alert.setPositiveButton(button1, new DialogButton0Listener());
        }
        if (button2 != null) {
            alert.setNegativeButton(button2, new DialogButton1Listener());
        }
        if (button3 != null) {
            // With a null listener, this button only dismisses the dialog.
            alert.setNeutralButton(button3, null);
        }
        // Passed as a Runnable, the Thread's run() executes on the UI thread, and no new thread is
        // started.
        activity.runOnUiThread(new Thread(new DialogShowTask(alert)));
    }

}
