/*
 * Carries one message to the UI thread and shows it there.
 */
package com.lannotro.ftt;

import android.widget.Toast;

/** Shows its text as a long toast over the game activity; run on the UI thread. */
public class ToastRunnable implements Runnable {
    public final String text;

    public ToastRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        // Uses FTTMainActivity.instance as the context, so that field must be set before this
        // runs.
        Toast.makeText(FTTMainActivity.instance, text, Toast.LENGTH_LONG).show();
    }
}
