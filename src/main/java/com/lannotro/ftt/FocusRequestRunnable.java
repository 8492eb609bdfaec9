package com.lannotro.ftt;

import android.view.View;

// Asks a view to become focused if it doesn't already have focus
public final class FocusRequestRunnable implements Runnable {
    public final View targetView;

    public FocusRequestRunnable(View view) {
        this.targetView = view;
    }

    @Override
    public void run() {
        // Does nothing if the view still holds focus when this runs.
        if (!targetView.hasFocus()) {
            targetView.requestFocus();
        }
    }
}
